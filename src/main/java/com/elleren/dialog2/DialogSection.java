/*
 * A dialog marked as a section whose panels are copied in directly, bypassing addPanel's filtering
 * and checkbox merging.
 */
package com.elleren.dialog2;

import java.util.List;

public final class DialogSection extends Dialog2 {
    public DialogSection(String title,String label,String priority,List<Panel>panels)
    {
        super(title,label,priority);
        this.panels.addAll(panels);
    }

    @Override
    public final boolean isSection()
    {
        return true;
    }
}
