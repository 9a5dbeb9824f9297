/**
 * Marks the whole org.example.custom package as deprecated through a package-level annotation.
 */
@Deprecated
package org.example.custom;
