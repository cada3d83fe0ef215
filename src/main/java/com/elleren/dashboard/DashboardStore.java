/*
 * Loads, saves and caches the DashboardEditor that holds every dashboard page. loadDashboardSet
 * tries a set cached in static fields under a key from cacheDashboardSet, then the project's
 * .msdash JSON files, then bundled assets, which it writes straight back to the project. Pages are
 * stored one per file, named by position, and parsed with a Gson instance that handles component
 * models polymorphically. The static cache holds one set and gives it out at most once.
 */
package com.elleren.dashboard;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.editor.DashboardEditor;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.persistence.ComponentModelBase;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dashboard.persistence.GaugeComponentModel;
import com.elleren.dashboard.persistence.HistogramComponentModel;
import com.elleren.dashboard.persistence.IndicatorComponentModel;
import com.elleren.file_io.FileManager;
import com.elleren.log.DebugLog;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class DashboardStore {
	
	/**
	 * One cache slot: a later cacheDashboardSet call replaces both key and set.
	 */
	private static String cachedKey;
	private static DashboardEditor cachedDashboardSet;
	
	public static DashboardEditor loadDashboardSet(final String projectDirectory, final Context context, final String params) throws DashboardException {
		DashboardEditor set = null;
		
		// A null or unmatched key skips the cache, as does a matching key whose set was already
		// taken.
		if ((params != null) && (params.equals(cachedKey))) {
			set = cachedDashboardSet;
		}
		
		if (set == null) {
			set = loadDashboardFiles();
			// loadDashboardFiles returns null only when the project has no dashboard files.
			if (set == null) {
				set = loadBundledDashboards(context);
				// Writing the bundled pages out means the next load finds files and skips the
				// assets.
				saveDashboardSet(projectDirectory, set);
			}
		}
		
		// Cleared after every load, so a cached set is handed out at most once.
		cachedDashboardSet = null;
		
		return set;
	}
	
	private static Gson createJsonParser() {
		//Component models are (de)serialised polymorphically using the "$type" field
		final RuntimeTypeAdapterFactory<ComponentModelBase> factory = RuntimeTypeAdapterFactory.of(ComponentModelBase.class, "$type")
				.registerSubtype(GaugeComponentModel.class)
				.registerSubtype(IndicatorComponentModel.class)
				.registerSubtype(HistogramComponentModel.class);
		
		final GsonBuilder gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapterFactory(factory);
		// Lets Gson write NaN and infinite float values instead of throwing on them.
		final Gson gson = gsonBuilder.serializeSpecialFloatingPointValues().create();
		
		return gson;
	}

	public static void saveDashboardSet(final String projectName, final DashboardEditor dashboardSet) {
		DebugLog.getInstance().logDebug("Persisting dashboard set");
		
		final ArrayList<DashboardModel> dashboardModels = new ArrayList<DashboardModel>();
		final Gson gson = createJsonParser();
		
		// Files are numbered across both lists, portrait first: 2 portrait and 1 landscape page
		// give 0.msdash, 1.msdash, then 2.msdash for the landscape page.
		int i=0;
		for (final DashboardPage page : dashboardSet.getPortraitPages()) {
			final DashboardModel model = page.toModel();
			dashboardModels.add(model);
		}

		for (final DashboardPage page : dashboardSet.getLandscapePages()) {
			final DashboardModel model = page.toModel();
			dashboardModels.add(model);
		}
		
		//Persist the dashboard models
		//If there are spare dash files then delete them when we are done...
		final List<String> existingDashboards = FileManager.INSTANCE.listDashboards(ElleRenApplication.getProject().getName());
		
		for (final DashboardModel model : dashboardModels) {
			final String jsonDashModel = gson.toJson(model);
			
			String fileName = Integer.toString(i) + ".msdash";
			// Each name written is dropped from the list; names left over, e.g. 3.msdash and
			// 4.msdash after shrinking from five pages to three, are passed to deleteDashboards.
			existingDashboards.remove(fileName);
			
			i++;
			
			try {
				final OutputStream fo = FileManager.INSTANCE.createDashboardStream(projectName, fileName);
				OutputStreamWriter out;
				out = new OutputStreamWriter(fo);
				out.write(jsonDashModel);
				out.close();
			} catch (IOException e) {
				// A failed write is only printed; its name is already off the deletion list, so an
				// older file with that name stays.
				e.printStackTrace();
			}
		}
		
		//Delete any remaining dashboard files that were not rewritten
		FileManager.INSTANCE.deleteDashboards(ElleRenApplication.getProject().getName(), existingDashboards);
	}
	
	private static DashboardEditor loadDashboardFiles() throws DashboardException {
		DebugLog.getInstance().logDebug("Loading dashboard set");
		
		final ArrayList<DashboardModel> dashboardModels = new ArrayList<DashboardModel>();
		final Gson gson = createJsonParser();
				
		final List<String> dashFiles = FileManager.INSTANCE.listDashboards(ElleRenApplication.getProject().getName());
		// Pages are saved as 0.msdash, 1.msdash, ... in page order; the directory lists files in no set order
		dashFiles.sort(Comparator.comparingInt(String::length).thenComparing(Comparator.naturalOrder()));
		for (final String dashFile : dashFiles) {
			DebugLog.getInstance().logDebug("Loading dashboard file: " + dashFile);
			try {
				final DashboardModel model = gson.fromJson(ElleRenApplication.getProject().getDashboardReader(dashFile), DashboardModel.class);
				dashboardModels.add(model);
			} catch (FileNotFoundException e) {
				DebugLog.getInstance().logError("FileNotFoundException loading dashboard: " + dashFile);
				throw new DashboardException(e);
			} catch (JsonSyntaxException e) {
				DebugLog.getInstance().logError("JsonSyntaxException loading dashboard: " + dashFile);
				throw new DashboardException(e);
			} catch (JsonIOException e) {
				DebugLog.getInstance().logError("JsonIOException loading dashboard: " + dashFile);
				throw new DashboardException(e);
			}
		}
		
		// The count includes null models, so files that all parse to null still give a non-null
		// set with no pages.
		if (dashboardModels.size() > 0) {
			DashboardEditor dashoardSet = new DashboardEditor();
			
			for (final DashboardModel model : dashboardModels) {
				if (model != null) {
					dashoardSet.addPage(model);
				}
			}
			
			return dashoardSet;
		}
		
		// Null tells loadDashboardSet to fall back to the bundled dashboards.
		return null;
	}

	private static DashboardEditor loadBundledDashboards(final Context context) throws DashboardException {
		
		DashboardEditor dashboardSet = null;
		
		try {
			final Gson gson = createJsonParser();
			dashboardSet = new DashboardEditor();
			
			final AssetManager am = context.getAssets(); 
			final String bundledDashesLocation = "bundled_dashboards_phone";
			// Assets load in the order am.list returns them. Any IOException discards the whole
			// set and is thrown as a DashboardException.
			for (String file : am.list(bundledDashesLocation)) {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(bundledDashesLocation + "/" + file)));
				final DashboardModel model = gson.fromJson(reader, DashboardModel.class);
				dashboardSet.addPage(model);
			}
		} catch (IOException e) {
			DebugLog.getInstance().logError("IOException loading bundled dashboards");
			throw new DashboardException(e);
		}
		
		return dashboardSet;
	}
	
	/**
	 * Keeps a reference to the dashboard set in memory and returns the key with which
	 * loadDashboardSet can pick it up again.
	 */
	public static String cacheDashboardSet(final DashboardEditor dashboardSet) {
		// A random double's bits as hex; after the process restarts the static fields are empty,
		// so an old saved key matches nothing and loadDashboardSet reads files.
		final String key = Long.toHexString(Double.doubleToLongBits(Math.random()));
		cachedKey = key;
		cachedDashboardSet = dashboardSet;
		
		return key;
	}
}
