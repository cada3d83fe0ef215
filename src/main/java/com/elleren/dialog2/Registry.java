/*
 * Stores the menu categories in insertion order and the built dialogs keyed by title. Items go
 * either to a named category or to the most recently added one, and dialog lookups rewrite the
 * standard constants key with a label suffix.
 */
package com.elleren.dialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class Registry
{
    /**
     * Categories with these exact titles are never stored; the comparison is case-sensitive.
     */
    private static final Set<String> hiddenCategories =new HashSet<String>(Arrays.asList("Communications","Help"));

    private ArrayList<Category> categories;

    private HashMap<String,Dialog2>dialogs;

    public Registry()
    {
        this.categories=new ArrayList<Category>();
        this.dialogs=new HashMap<String, Dialog2>();
    }

    public final List<Category> getCategories() {

        return Collections.unmodifiableList(categories);
    }

    public final Category findCategory(String actualTitle)
    {
        Category result=null;
        for(Category c:categories)
        {
            // The loop does not stop at a match, so with duplicate titles the last one added is
            // returned; matching ignores case.
            if (c.getTitle().equalsIgnoreCase(actualTitle))
            {
                result=c;
            }
        }
        return result;
    }

    public final void addCategory(Category category)
    {
        if (!hiddenCategories.contains(category.getTitle()))
        {
            categories.add(category);
        }
    }

    public final void addItem(MenuItem2 menuItem2)
    {
        // With no categories the item is silently dropped.
        if (categories.size()>0)
        {
            Category last=categories.get(categories.size()-1);

            addItemTo(last,menuItem2);
        }
    }

    public static void addItemTo(Category category, MenuItem2 menuItem2)
    {
        // Separator items are skipped, in any letter case.
        if (!menuItem2.getKey().equalsIgnoreCase("std_separator"))
        {
            category.getItems().add(menuItem2);
        }
    }

    public final void addDialog(Dialog2 dialog)
    {
        // A later dialog with the same title replaces the earlier one.
        dialogs.put(dialog.getTitle(),dialog);
    }

    public final Dialog2 findDialog(String ini2,String label)
    {
        String key= ini2;

        // Example: ("std_constants", "Main") looks up "std_constants_Main"; other names are used
        // unchanged and the label is ignored.
        if (key.equals("std_constants"))
        {
            key+="_"+label;
        }

        return dialogs.get(key);
    }

}
