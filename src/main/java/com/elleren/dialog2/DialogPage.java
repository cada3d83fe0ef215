/*
 * A dialog whose panels pass one by one through addPanel, so adjacent plain checkboxes merge and
 * unknown panel types are dropped.
 */
package com.elleren.dialog2;

import java.util.List;

public final class DialogPage extends Dialog2 {
    public DialogPage(String pageTitle, String label, String priority, List<Panel> panels) {
        super(pageTitle, label, priority);
        for(Panel panel:panels)
        {
            this.addPanel(panel);
        }
    }
}
