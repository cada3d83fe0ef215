/*
 * Holds a project's controller signature and flag map, and reads or writes the throttle position
 * calibration in a way chosen by the controller family detected from that signature. For MS2 and
 * MS3 the limits live in the session's TPS min and max channels, while for MS1 they are written to
 * a calibration file and read back from the project's throttlefactor.inc table. The min and max
 * ADC fields are marked transient, unlike the signature and flags.
 */
package com.elleren.project.persisted;

import com.elleren.ElleRenApplication;
import com.elleren.definition.ControllerType;
import com.elleren.ecu.EcuSession;
import com.elleren.h.model.RangedVariable;
import com.elleren.file_io.ThrottleCalibrationFile;
import com.elleren.project.DefinitionManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ECUSpecifics {

	private String mSignature;
	
	private transient int mMinTpsAdc = 0;
	private transient int mMaxTpsAdc = 0;
	private transient Project mParent;
	private final int version = Version.PROJECT_HIERARCHY_VERSION;
	private Map<String, String> mECUFlags;
	
	public ECUSpecifics(Project parent, String signature) {
		super();
		this.mSignature = signature;
		this.mParent = parent;
		mECUFlags = new HashMap<String,String>();
	}
	
	
	/**
	 * @return the mSignature
	 */
	public String getSignature() {
		return mSignature;
	}


	public ECUSpecifics versionUpgrade() {
		return this;
	}


	/**
	 * The fields are always updated; for MS2 or MS3 index 0 of both channels is written only when
	 * both channels exist, for MS1 the file is written, and the result is always null.
	 */
	public CharSequence setTpsCalibration(int minAdc, int maxAdc, EcuSession session) {		
		mMinTpsAdc = minAdc;
		mMaxTpsAdc = maxAdc;

		if (isMS2() || isMS3()) {
			RangedVariable minChannel = (RangedVariable) session.getTpsMinChannel();
			RangedVariable maxChannel = (RangedVariable) session.getTpsMaxChannel();
			if (minChannel != null && maxChannel != null) {
				minChannel.setValue(0, minAdc);
				maxChannel.setValue(0, maxAdc);
			}
		} 
		if (isMS1()) {
			ThrottleCalibrationFile.writeThrottleCalibration(minAdc, maxAdc);
		}
		
		return null;
	}
	
	public CharSequence getTpsMinAdcAsFormattedString(EcuSession session) {
		String formattedMin = "N/A";
		if (isMS2() || isMS3()) {
			RangedVariable minChannel = (RangedVariable) session.getTpsMinChannel();
			if (minChannel != null)
				formattedMin = minChannel.formatCurrent();
		}
		// The MS1 branch re-reads the table on every call, so the text follows the file, not the
		// last setTpsCalibration; if reading fails, the previous field value (0 at first) is
		// shown.
		if (isMS1()) {
			populateMS1TpsValuesFromFile();
			formattedMin = Integer.toString(mMinTpsAdc);
		}
		return formattedMin;
	}

	public CharSequence getTpsMaxAdcAsFormattedString(EcuSession session) {
		String formattedMax = "N/A";
		if (isMS2() || isMS3()) {
			RangedVariable maxChannel = (RangedVariable) session.getTpsMaxChannel();
			if (maxChannel != null) {
				formattedMax = maxChannel.formatCurrent();
			}
		}
		if (isMS1()) {
			populateMS1TpsValuesFromFile();
			formattedMax = Integer.toString(mMaxTpsAdc);
		}
		return formattedMax;
	}
	
	
	/**
	 * Loads 256 table entries. Min is the index just before the first positive entry: with entries
	 * 0 to 19 zero and entry 20 at 5, min is 19. Max is the index just after the last entry below
	 * 100: if entry 230 is 90 and every later one is 100 or more, max is 231. With no positive
	 * entry min is left as it was, and an IOException leaves both untouched.
	 */
	private void populateMS1TpsValuesFromFile() {
		Project proj = ElleRenApplication.getProject();
		final int nInDecipercentTimes10 = 10;
	    final int nArraySize = 256;
	    final String kFileName = "throttlefactor.inc";
		int nIncArray[] = new int[nArraySize];
		try {
			proj.loadArrayFromIncFile(kFileName, nIncArray, nArraySize);

			// TPS min is where the TPS factor first becomes non-zero
	        for (int i = 0; i < nArraySize; i++) 
	        {
	        	if (nIncArray[i] > 0) 
	        	{
	        		// The previous incremental TPS factor is zero, so take the previous value
	        		mMinTpsAdc = ((i > 0) ? (i - 1) : i);
	        		break;
	        	}
	        }
	        // TPS max is the highest value where the TPS factor is below 100
	        for (int i = (nArraySize - 1); i >= 0; i--) 
	        {
	        	// The threshold works out to 10 * 10.0 = 100.0.
	        	if (nIncArray[i] < (nInDecipercentTimes10 * 10.0)) {
					// Some headroom above the max incremental factor will suffice
					mMaxTpsAdc = ((i < (nArraySize - 1)) ? (i + 1) : i);
	        		break;
	        	}
	        }
		} catch (IOException e) {
		}
	}


	/**
	 * The type is re-detected from the signature on each call, so the three isMS checks can never
	 * be true together.
	 */
	public ControllerType getMajorECUVersion() {		
		ControllerType controllerType = DefinitionManager.detectFirmwareType(mSignature);
		
		
		return controllerType;
	}
	
	
	public boolean isMS1() {
		return (getMajorECUVersion() == ControllerType.MS1);
	}
	
	public boolean isMS2() {
		return (getMajorECUVersion() == ControllerType.MS2);
	}
	
	public boolean isMS3() {
		return (getMajorECUVersion() == ControllerType.MS3);
	}


	/**
	 * @return the mMinTpsAdc
	 */
	public int getMinTpsAdc() {
		return mMinTpsAdc;
	}


	/**
	 * @return the mMaxTpsAdc
	 */
	public int getMaxTpsAdc() {
		return mMaxTpsAdc;
	}


	@Override
	public String toString() {
		return "ECUSpecifics [mMinTpsAdc=" + mMinTpsAdc + ", mMaxTpsAdc="
				+ mMaxTpsAdc + "]";
	}


	public Map<String, String> getFlags() {
		return mECUFlags;
	}


	public void setFlags(Map<String, String> flags) {
		this.mECUFlags = flags;		
	}


	
}
