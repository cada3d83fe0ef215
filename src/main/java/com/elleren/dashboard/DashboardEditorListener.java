/*
 * DashboardFragment casts its hosting activity to this type and, just before opening a settings
 * dialog, reports the selected component, page or dashboard set through it; the getters hand those
 * selections back.
 */
package com.elleren.dashboard;

import com.elleren.dashboard.component.DashboardComponent;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;

//Implemented by the activity hosting DashboardFragment; receives the
//selections made while dashboards are being edited.
public interface DashboardEditorListener {
    /**
     * Receives null when the edit command is chosen with no component selected.
     */
    public void onPageSelected(DashboardComponent selectedComponent);
    public void onDashboardPageSelected(DashboardPage page);
    public void onDashboardSetSelected(DashboardEditor dashboardSet);
    public void onWidgetDeselected(DashboardComponent component);
    public DashboardComponent getSelectedWidget();
    public DashboardPage getSelectedPage();
    public DashboardEditor getDashboardSet();
    public void onEditStarted();
    public void onEditFinished();
    public void onSelectionChanged();
}
