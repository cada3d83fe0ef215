/*
 * Base dialog holding a title, a label, a numeric priority and an ordered list of panels. addPanel
 * accepts only the known panel subclasses and folds consecutive plain checkbox panels into one,
 * using lastPanel to remember the previous accepted member. DialogPage feeds its panels through
 * addPanel, while DialogSection writes the list directly. findMember searches the list for a
 * DialogLink by name.
 */
package com.elleren.dialog2;

import android.util.Log;

import com.elleren.util.LabelFixer;

import java.util.ArrayList;

public class Dialog2
{
    private String title;
    protected ArrayList<Panel>panels;
    private boolean closed;
    private Panel lastPanel;

    private String label;
    private int priority;

    public Dialog2(String title,String label,String priority)
    {
        this.closed=false;
        this.title=title;
        if (label!=null)
        {
            this.label=LabelFixer.fixLabels(label);
        }
        // Priority text that is not an integer, including null, yields -1; e.g. "5" gives 5 and
        // "abc" gives -1.
        try{ this.priority=Integer.parseInt(priority); }
        catch(NumberFormatException ex){ this.priority=-1; }
        panels=new ArrayList<Panel>();
    }

    public final void addPanel(Panel panel)
    {
        if (panel instanceof CheckPanel)
        {
            CheckPanel c =(CheckPanel) panel;
            // A merge happens only when both the new and the previous panel are checkboxes with no
            // variable and no '!' or '#' marker; then the new panel's text is appended to the
            // previous panel's name and the new panel itself is discarded.
            if (lastPanel!=null && lastPanel instanceof CheckPanel)
            {
                if (c.isNoBinding() && !c.isHashPrefixed() && !c.isBangPrefixed()
                        && ((CheckPanel) lastPanel).isNoBinding() && !((CheckPanel) lastPanel).isHashPrefixed() && !((CheckPanel) lastPanel).isBangPrefixed())
                {
                    CheckPanel check =(CheckPanel) lastPanel;

                    String name =c.getName();

                    if (name!=null && name.length()>0)
                    {
                        if (name.charAt(0)=='!'||name.charAt(0)=='#')
                        {
                            name =name.substring(1);
                        }
                        if (check.getName()==null)
                        {
                            check.setName(name);
                        }
                        else
                        {
                            // Example: previous "Enable " plus new "fan" becomes "Enable fan", and
                            // the joined text is then passed through fixLabels again.
                            check.setName(check.getName().concat(name));
                        }
                        check.setName(LabelFixer.fixLabels(check.getName()));
                    }
                    // lastPanel stays on the merged checkbox, so a run of three plain checkboxes
                    // all collapse into the first one.
                    return;
                }
            }

            panels.add(c);
            lastPanel=c;
        }
        else if (panel instanceof DialogLink)
        {
            DialogLink link = (DialogLink) panel;
            panels.add(link);
            lastPanel=link;
        }
        else if (panel instanceof CloseButton)
        {
            CloseButton button= (CloseButton) panel;
            panels.add(button);
            lastPanel=button;
        }
        else if (panel instanceof SliderPanel)
        {
            SliderPanel slider = (SliderPanel) panel;
            panels.add(slider);
            lastPanel=slider;
        }
        else if (panel instanceof ItemListPanel)
        {
            ItemListPanel itemList =(ItemListPanel)panel;
            panels.add(itemList);
            lastPanel=itemList;
        }
        else if (panel instanceof MessagePanel)
        {
            MessagePanel message = (MessagePanel) panel;
            panels.add(message);
            lastPanel=message;
        }
        else if (panel instanceof SelectPanel)
        {
            panels.add(panel);
            lastPanel=panel;
        }
        else
        {
            // Panel types outside this list are logged and dropped, and lastPanel is not changed.
            Log.w("Dialog", "Got invalid instance of a dialog member");
        }
    }

    public final ArrayList<Panel> getPanels() {
        return panels;
    }

    public final DialogLink findMember(String dialogName)
    {
        for(Panel p:panels)
        {
            // Matches by exact, case-sensitive name; the first matching link wins, or null is
            // returned if none matches.
            if (p instanceof DialogLink && ((DialogLink)p).getName3().equals(dialogName))
            {
                return (DialogLink)p;
            }
        }
        return null;
    }

    public final void close()
    {
        // Only sets the closed flag; PanelBuilder calls this for dialogs begun as closable.
        closed=true;
    }

    public final String getLabel()
    {
        return label;
    }

    public final String getTitle()
    {
        return title;
    }

    public boolean isSection()
    {
        return false;
    }

    public final int getPriority()
    {
        return priority;
    }
}
