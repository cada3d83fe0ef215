/*
 * Collects the panels, title, subtitle, footer and closable flag for one dialog at a time; build
 * turns them into a dialog and resets everything for the next one. Dialogs that mix actionable
 * panels with plain fields are reshaped so the fields move to an implicit page reached through a
 * link.
 */
package com.elleren.dialog2;

import java.util.ArrayList;
import java.util.List;

public final class PanelBuilder
{
    private String title;
    private String subtitle;
    private String footer;
    private List<Panel>panels;
    private boolean closable;

    public PanelBuilder()
    {
        reset();
    }

    private void reset()
    {
        title=null;
        subtitle=null;
        footer=null;
        closable=false;
        panels=new ArrayList<Panel>();
    }

    public final void addPanel(Panel panel)
    {
        panels.add(panel);
    }

    /*
     * build either a DialogSection or a DialogPage, depending on whether there is at least one DialogLink
     *     found amongst panels
     */
    public final Dialog2 build()
    {
        Dialog2 dialog;

        // Example: a DialogLink plus two CheckPanels sets both flags; CheckPanels alone set only
        // hasNonButtons; an empty list sets neither and yields an empty DialogPage.
        boolean hasButtons=false, hasNonButtons=false;
        for(Panel p:panels)
        {
            if (p.isActionable())
            {
                hasButtons=true;
            }
            else
            {
                hasNonButtons=true;
            }
        }

        if (hasNonButtons && hasButtons)
        {
            List<Panel> nonButtons=new ArrayList<Panel>();
            for(Panel p:panels)
            {
                if (!p.isActionable())
                {
                    nonButtons.add(p);
                }
            }

            // The plain fields leave the section's list and keep their order inside the implicit
            // page, and the link to that page is placed after the existing actionable panels.
            panels.removeAll(nonButtons);

            DialogPage implicitPage=new DialogPage("__anonymous_panel_from_fields","",null,nonButtons);

            DialogLink implicitLink=new DialogLink(implicitPage);

            panels.add(implicitLink);
        }

        if (hasButtons)
        {
            // The footer is passed as the third constructor argument, which Dialog2 parses as an
            // integer priority, giving -1 when it is null or not numeric.
            dialog=new DialogSection(title,subtitle,footer,panels);
        }
        else
        {
            dialog=new DialogPage(title,subtitle,footer,panels);
        }

        if (this.closable)
        {
            dialog.close();
        }

        // reset replaces the panel list with a new one, so later addPanel calls do not alter the
        // list handed to the dialog.
        reset();

        return dialog;
    }

    public final boolean hasPanels()
    {
        return panels.size()>0;
    }

    public final void setTitle(String title)
    {
        this.title=title;
    }

    public final void setSubtitle(String subtitle)
    {
        this.subtitle=subtitle;
    }

    public final void setFooter(String footer)
    {
        this.footer=footer;
    }

    public final void markClosable()
    {
        this.closable=true;
    }
}
