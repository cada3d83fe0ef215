/*
 * Assembles dialogs and menu categories from a sequence of calls: each begin method closes off the
 * panels gathered so far into a dialog, addPanel feeds the current one, and the category and item
 * methods fill the Registry. load must come last; it flushes the final dialog, appends built-in
 * pages through ConfigPages, and returns the registry. Menu item keys starting with "std_" are
 * recorded so load can add the matching standard pages.
 */
package com.elleren.dialog2;

import com.elleren.ecu.EcuSession;

import java.util.ArrayList;
import java.util.List;

public final class DialogLoader
{
    private final EcuSession device;

    private PanelBuilder builder;

    private Registry registry;

    private List<String>standardNames;

    public DialogLoader(EcuSession device)
    {
        this.builder=new PanelBuilder();
        this.registry=new Registry();
        this.device=device;
        this.standardNames=new ArrayList<String>();
    }

    public final void beginPanel(String panelTitle, String label)
    {
        beginPanelWithFooter(panelTitle,label,null);
    }

    public final void beginPanelWithFooter(String title,String subtitle,String footer)
    {
        // The pending panels are built with the title, subtitle and footer set by the previous
        // begin call, or with nulls if none was made; an empty builder produces no dialog.
        if(builder.hasPanels())
        {
            Dialog2 dialog=builder.build();

            registry.addDialog(dialog);
        }

        builder.setTitle(title);
        builder.setSubtitle(subtitle);
        builder.setFooter(footer);
    }

    /*
        Begin a dialog page that should be flagged as closable.
     */
    public final void beginClosablePanel(String title,String subtitle)
    {
        // The flag must be set after this call, because building the previous dialog resets the
        // builder and would clear it.
        beginPanelWithFooter(title,subtitle,null);
        //Flag the dialog we're currently assembling as closable
        builder.markClosable();
    }

    public final void addPanel(Panel panel)
    {
        builder.addPanel(panel);
    }

    public final Registry load()
    {
        // Flushes the dialog still being assembled; without this the last page's panels would be
        // lost.
        if (builder.hasPanels())
        {
            Dialog2 dialog=builder.build();
            registry.addDialog(dialog);
        }

        ConfigPages pages=new ConfigPages(this,device);

        pages.addShortcutsMenu();

        pages.addEngineConstants(device);
        pages.addInjectionPage(device);
        // These pages depend on standard item keys seen earlier, so items must be added before
        // load.
        if (standardNames.contains("std_accel"))
        {
            pages.addAccelEnrichment();
        }
        if (standardNames.contains("std_warmup"))
        {
            pages.addWarmupCurve();
        }
        if (standardNames.contains("std_realtime"))
        {
            ConfigPages.placeholder();
        }

        pages.addRtcPage(device);
        pages.addTriggerWizardStub();
        pages.addTimingStub();
        pages.addOutputStub();
        pages.addSensorStub();
        pages.addToolsMenu();

        return registry;
    }

    public final Category findCategory(String actualTitle)
    {
        return registry.findCategory(actualTitle);
    }

    public final void addCategory(Category category)
    {
        registry.addCategory(category);
    }

    public final void addItemTo(Category category, MenuItem2 menuItem2) {

        Registry.addItemTo(category,menuItem2);

        // The key is recorded even though Registry discards a std_separator item.
        if (menuItem2.getKey().startsWith("std_"))
        {
            this.standardNames.add(menuItem2.getKey());
        }
    }

    public final void addItem(MenuItem2 menuItem2)
    {
        registry.addItem(menuItem2);

        // The key is recorded even when no category exists yet and Registry drops the item.
        if (menuItem2.getKey().startsWith("std_"))
        {
            this.standardNames.add(menuItem2.getKey());
        }
    }

}
