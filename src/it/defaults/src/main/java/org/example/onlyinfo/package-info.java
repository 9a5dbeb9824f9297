/**
 * Marks package org.example.onlyinfo as deprecated using only a package-level annotation.
 */
@Deprecated
package org.example.onlyinfo;
