/*
 * Edits a dashboard page's background: its type, colour, tile pattern, snap grid interval and two
 * light percentages. onCreate lists the tile assets and fetches the selected page from the host
 * activity, which must implement DashboardEditorListener, and onCreateView seeds the controls from
 * that page. Slider values are held in spotLight and gradientLight, and BackgroundAcceptListener
 * reads them and the spinner positions back into the page. The colour is the exception:
 * ColourPickedListener writes it to the page as soon as it is picked.
 */
package com.elleren.dashboard.pagesettings;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.DashboardEditorListener;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.persistence.DashboardModel;
import com.elleren.dashboard.widget.SnapGridOverlay;

import java.io.IOException;
import java.util.Arrays;

public final class BackgroundSettingsDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener
{
	AssetManager assets;

	Spinner tileSpinner;
	Spinner gridSpinner;
	Spinner backgroundTypeSpinner;

	/**
	 * Asset names under svg_tiles; a tile spinner position indexes this array, both for the
	 * initial selection and when accept stores the chosen name.
	 */
	String[] tileNames;

	private Button acceptButton;
	private SeekBar spotSeekBar;
	private SeekBar gradientSeekBar;

	/**
	 * Copied from the page's interaction handler in onCreateView, updated by onProgressChanged and
	 * written back by accept.
	 */
	int spotLight;
	int gradientLight;

	DashboardPage settings;
	
	private View colourContainer;
	View colourBlock;

	@Override
	public final void onCreate(Bundle savedState)
	{
		super.onCreate(savedState);
		// Get image files from SVG store
		assets = ElleRenApplication.getAppContext().getAssets();
		try { tileNames = assets.list("svg_tiles"); }
		catch (IOException e) { Log.e("tag", e.getMessage()); }
		settings = ((DashboardEditorListener)this.getActivity()).getSelectedPage();
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.dash_background_settings_fragment_layout, container, false /* attach parent */);

		// Background type spinner
		backgroundTypeSpinner = (Spinner)rootView.findViewById(R.id.background_type_spinner);
		ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(this.getActivity(), R.array.dashboardBackgroundTypes, android.R.layout.simple_spinner_item);
		typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		backgroundTypeSpinner.setAdapter(typeAdapter);
		// Spinner positions map to BackgroundType ordinals, so the dashboardBackgroundTypes array
		// must list the types in enum order; updateTileVisibility and accept use the same mapping.
		backgroundTypeSpinner.setSelection(settings.getBackgroundType().ordinal());
		backgroundTypeSpinner.setOnItemSelectedListener(new BackgroundTypeSelectedListener(this));
		
		// Colour block
		colourContainer = rootView.findViewById(R.id.background_colour_container);
		colourBlock = rootView.findViewById(R.id.background_colour_block);
		colourBlock.setBackgroundColor(settings.getBackgroundColour());
		colourBlock.setOnClickListener(new ColourBlockClickListener(this));

		// Tile spinner
		tileSpinner = (Spinner)rootView.findViewById(R.id.tile_select_spinner);
		tileSpinner.setAdapter(new BackgroundTileAdapter(this));
		// Starts at the page's tile, so accept keeps it when only other settings change.
		int tile = Arrays.asList(tileNames).indexOf(settings.getBackgroundResource());
		if (tile >= 0) tileSpinner.setSelection(tile);

		// Grid interval spinner
		String[] options = new String[SnapGridOverlay.handleOffset - SnapGridOverlay.smallStep + 1];
		// Options run from smallStep to handleOffset inclusive, so position p means interval p +
		// smallStep, which accept adds back; with smallStep 2 and handleOffset 10 there would be
		// nine entries, "2" to "10", and interval 5 would sit at position 3.
		for (int i = SnapGridOverlay.smallStep; i <= SnapGridOverlay.handleOffset; i++) options[i - SnapGridOverlay.smallStep] = i + "";
		gridSpinner = (Spinner)rootView.findViewById(R.id.grid_interval_spinner);
		gridSpinner.setAdapter(new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item, options));
		// An interval outside the offered range falls back to handleInset, shifted to its position
		// the same way.
		if (settings.getSnapGridInterval() >= SnapGridOverlay.smallStep && settings.getSnapGridInterval() <= SnapGridOverlay.handleOffset)
			gridSpinner.setSelection(settings.getSnapGridInterval() - SnapGridOverlay.smallStep);
		else
			gridSpinner.setSelection(SnapGridOverlay.handleInset - SnapGridOverlay.smallStep); // Default interval

		// Spot light intensity seek bar
		spotLight = settings.getInteractionHandler().getSpotPercent();
		spotSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_light_spot);
		spotSeekBar.setOnSeekBarChangeListener(this);
		spotSeekBar.setProgress(spotLight);

		// Gradient intensity seek bar
		gradientLight = settings.getInteractionHandler().getGradientPercent();
		gradientSeekBar = (SeekBar)rootView.findViewById(R.id.seekbar_light_gradient);
		gradientSeekBar.setOnSeekBarChangeListener(this);
		gradientSeekBar.setProgress(this.gradientLight);

		// Accept button
		acceptButton = (Button)rootView.findViewById(R.id.button_accept);
		acceptButton.setOnClickListener(new BackgroundAcceptListener(this));

		updateTileVisibility();

		return rootView;
	}
	
	/**
	 * A tile pattern shows the tile spinner and hides the colour container, and every other type
	 * does the reverse, so exactly one of the two is visible.
	 */
	final void updateTileVisibility()
	{
		DashboardModel.BackgroundType selected = DashboardModel.BackgroundType.values()[backgroundTypeSpinner.getSelectedItemPosition()];
		this.tileSpinner.setVisibility((selected == DashboardModel.BackgroundType.TILE_PATTERN) ? View.VISIBLE : View.GONE);
		this.colourContainer.setVisibility((selected == DashboardModel.BackgroundType.TILE_PATTERN) ? View.GONE : View.VISIBLE);
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Identity comparison routes each bar's value to its own field; the page itself is only
		// changed when accept is pressed.
		if (seekBar == spotSeekBar) this.spotLight = progress;
		else if (seekBar == gradientSeekBar) this.gradientLight = progress;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) { }

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) { }

	@Override
	public final void onPause()
	{
		super.onPause();
		// Closing on pause drops any slider and spinner changes that were not accepted.
		super.dismiss();
	}
}
