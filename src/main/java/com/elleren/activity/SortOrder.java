/*
 * Three-way sort setting: none, ordered or unordered.
 */
package com.elleren.activity;

enum SortOrder
{
    NONE,
    ORDERED,
    UNORDERED
}
