/**
 * Applies JSpecify's NullMarked to org.example.custom, so unannotated type usages there default to
 * non-null.
 */
@org.jspecify.annotations.NullMarked
package org.example.custom;
