/*
 * Builds a tune file as an XML DOM and writes it through FileManager under the project's name.
 * writeMsq creates the document and adds a root msq element holding bibliography, versionInfo, one
 * page element per definition page, settings and userComments. It then serializes the tree with
 * indentation as ISO-8859-1. The create*Element helpers use the shared document and settings
 * fields, so they work only after writeMsq has set them. The return value is the file name on
 * success and null on any failure.
 */
package com.elleren.msq;

import android.annotation.SuppressLint;
import android.util.Log;

import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.LoggerSettings;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.Table2DField;
import com.elleren.file_io.FileManager;
import com.elleren.util.ParseUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MsqWriter {
	
	private static final String TAG = MsqWriter.class.getName();
	/**
	 * Shared tree being built; writeMsq replaces it on every call, so one writer must not run two
	 * writes at once.
	 */
	private Document document;
	/**
	 * Supplies the Comment texts for settings and userComments and the user comment pairs.
	 */
	private LoggerSettings settings;
	private DecimalFormat numberFormat;
	private EcuSession definition;
	private MsqSaveCallback listener;
	private String appVersion;
	
    
	public MsqWriter(final MsqSaveCallback listener, String appVersion, EcuSession definition) {
		this.listener = listener;
		this.appVersion = appVersion;
		this.definition = definition;		
		
		// Configured to use '.' as the separator under the English locale, with no grouping and at
		// least one fraction digit, so 1234 formats as "1234.0".
		numberFormat = new DecimalFormat();
        DecimalFormatSymbols separator = new DecimalFormatSymbols(Locale.ENGLISH);
        separator.setDecimalSeparator('.');
        numberFormat.setDecimalFormatSymbols(separator);
        numberFormat.setGroupingUsed(false);
        numberFormat.setMinimumFractionDigits(1);
	}
	
	@SuppressLint("UseSparseArrays")
    public final String writeMsq(String filename) {
	
		String msqFile;
		
	    // Make the filename
		if (filename == null) {
		    
			Date date = new Date();
			SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd_hh.mm.ss",
					Locale.ENGLISH);
			msqFile = s.format(date) + ".msq";
		}
		else {
		    msqFile = filename;
		}

	    // result starts as the file name and is set to null on any failure below; a document
	    // builder failure returns at once.
	    String result = msqFile;
		
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();		
		try {
			document = documentFactory.newDocumentBuilder().newDocument();
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "Error happened while writing MSQ: ", e);
			result = null;
			return result;
		}
                
        // settings is always a fresh LoggerSettings here, so the Comment texts and user comments
        // come from whatever that object holds on creation.
        settings =  null;
        
        // create a dummy in case nothing was loaded
        if (settings == null) {
            settings = new LoggerSettings();     
        }
		
		/** <msq xmlns="http://www.msefi.com/:msq"> root node */
        Element root = document.createElement("msq");
        root.setAttribute("xmlns", "http://www.msefi.com/:msq");
        document.appendChild(root);

        /** <bibliography/> node */
        Element bibliography = document.createElement("bibliography");
        // The author value is a fixed prefix plus the app version passed to the constructor.
        Attr author = document.createAttribute("author");
        author.setValue("ElleRen " + appVersion);
        bibliography.setAttributeNode(author);

        Date date = new Date();
        // writeDate holds an English day, month, 12-hour time with an AM/PM marker, time zone and
        // year.
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("E MMM dd hh:mm:ss a zzz yyyy", Locale.ENGLISH);

        Attr writeDate = document.createAttribute("writeDate");
        writeDate.setValue(simpleDateformat.format(date));
        bibliography.setAttributeNode(writeDate);

        Attr tuneComment = document.createAttribute("tuneComment");
        // tuneComment is always written empty.
        tuneComment.setValue("");
        bibliography.setAttributeNode(tuneComment);

        root.appendChild(bibliography);

        /** <versionInfo/> node */
        Element versionInfo = document.createElement("versionInfo");
        // firmwareInfo is the definition's display name passed through ParseUtils.stripNulls.
        String signature = ParseUtils.stripNulls(definition.getDisplayName());

        Attr fileFormat = document.createAttribute("fileFormat");
        // String.valueOf(4.0) yields "4.0".
        fileFormat.setValue(String.valueOf(4.0));
        versionInfo.setAttributeNode(fileFormat);

        Attr firmwareInfo = document.createAttribute("firmwareInfo");
        firmwareInfo.setValue(signature);
        versionInfo.setAttributeNode(firmwareInfo);

        Attr nPages = document.createAttribute("nPages");
        nPages.setValue(String.valueOf(definition.getPageCount()));
        versionInfo.setAttributeNode(nPages);

        Attr projectSignature = document.createAttribute("signature");
        // The signature attribute takes the project's signature passed through
        // ParseUtils.nullToEmpty.
        projectSignature.setValue(ParseUtils.nullToEmpty(ElleRenApplication.getProject().getSignature()));
        versionInfo.setAttributeNode(projectSignature);

        root.appendChild(versionInfo);


        // Group channels by page
        final HashMap<Integer, List<Integer>> channelsByPage = new HashMap<Integer, List<Integer>>();
        // Every page index gets a list first, so a page with no channels still gets an empty page
        // element. A channel whose page lies outside 0 to pageCount - 1 finds no list, and the add
        // fails with a NullPointerException.
        for (int page = 0; page < definition.getPageCount(); page++) {
            channelsByPage.put(page, new ArrayList<Integer>());
        }
        // Indices keep the definition's channel order within each page: channels on pages 0, 1, 0
        // give page 0 the list [0, 2] and page 1 the list [1].
        for (int channelIndex = 0; channelIndex < definition.getChannels().size(); channelIndex++) {
            DataField channel = definition.getChannels().get(channelIndex);
            List<Integer> channelsList = channelsByPage.get(channel.getPage());
            channelsList.add(channelIndex);
            channelsByPage.put(channel.getPage(), channelsList);
        }

        /** <page/> nodes */
        for (int page = 0; page < definition.getPageCount(); page++) {
            // Pages are appended in index order, ahead of settings and userComments, which fixes
            // the element order in the file.
            root.appendChild(createPageElement(page, channelsByPage));
        }      
        
        /** <settings/> nodes */
        root.appendChild(createSettingsElement());

        /** <userComments/> nodes */
        root.appendChild(createUserCommentsElement());

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer;
        try {
            transformer = transformerFactory.newTransformer();
            // Indentation is two spaces, set through the transformer's indent-amount output
            // property.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The XML declaration and the stream writer both use ISO-8859-1, so the written bytes
            // match the declared encoding.
            transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            DOMSource source = new DOMSource(document);
            try {
                // FileManager opens the stream from the project name and the file name; any
                // stream, encoding or write error only sets result to null.
                Writer output = new OutputStreamWriter(FileManager.INSTANCE.createFileStream(ElleRenApplication.getProject().getName(), msqFile), "ISO-8859-1");
                transformer.transform(source, new StreamResult(output));
                output.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                result = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result = null;
            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }
        } catch (TransformerConfigurationException e) {
            Log.e(TAG, "Error happened while writing MSQ: ", e);
            result = null;
        } catch (TransformerException e) {
            Log.e(TAG, "Error happened while writing MSQ: ", e);
            result = null;
        }
	    
	    return result;		
	}
	
	/**
	 * Creates the XML element of the currently processed page, with a constant element
	 * for each of the page's enabled constants.
	 * 
     * @param page The processed page
     * @param channelsByPage Indexes of the constants, grouped by page
     * @return XML Element containing the page
	 */
    private Element createPageElement(int page, HashMap<Integer, List<Integer>> channelsByPage) {
        String.format("Saving page %d", page);
        // Page size comes from the page state at the same index, so getPageStates must have at
        // least pageCount entries.
        int pageSize = definition.getPageStates()[page].getSize();

        Element pageElement = document.createElement("page");

        /** number attr. */
        Attr number = document.createAttribute("number");
        number.setValue(Integer.toString(page));
        pageElement.setAttributeNode(number);

        /** size attr. */
        Attr size = document.createAttribute("size");
        size.setValue(Integer.toString(pageSize));
        pageElement.setAttributeNode(size);
        
        // Walks this page's channel indices as grouped in writeMsq.
        for (int currentChannel = 0; currentChannel < channelsByPage.get(page).size(); currentChannel++) {
            int channelIndex = channelsByPage.get(page).get(currentChannel);
            DataField field = definition.getChannels().get(channelIndex);            
            
            // Disabled fields are only logged and get no constant element.
            if (field.isEnabled() == false) {
                Log.i(TAG, "Not saving constant " + field.getName());
                continue;
            }
            
            Element constantElement = document.createElement("constant");

            /** name attr. */
            Attr name = document.createAttribute("name");
            name.setValue(field.getName());
            constantElement.setAttributeNode(name);

            // Bit enum fields get no digits attribute; every other field gets its fraction digit
            // count.
            if (!(field instanceof BitEnumField)) {
                /** digits attr. */
                Attr digits = document.createAttribute("digits");
                digits.setValue(Integer.toString(field.getFractionDigits()));
                constantElement.setAttributeNode(digits);
            }

            /** units attr. */
            if ((field.getLabel() != null) && !field.getLabel().equals("")) {
                Attr units = document.createAttribute("units");
                units.setValue(field.getLabel());
                constantElement.setAttributeNode(units);
            }

            /** cols/rows/text attrs. */
            if (field instanceof Table2DField) {
                Table2DField table = (Table2DField) field;
                // For tables, the width is the column count and getTypeMax is the row count.
                int cols = table.getWidth();
                int rows = table.getTypeMax();

                Attr colsAttr = document.createAttribute("cols");
                // A single-row table is written transposed: a width of 4 gives cols="1" rows="4".
                // Any other table writes the width and the row count as they are.
                if (rows == 1) {
                    colsAttr.setValue(Integer.toString(rows));
                } else {
                    colsAttr.setValue(Integer.toString(cols));
                }
                constantElement.setAttributeNode(colsAttr);

                Attr rowsAttr = document.createAttribute("rows");
                if (rows == 1) {
                    rowsAttr.setValue(Integer.toString(cols));
                } else {
                    rowsAttr.setValue(Integer.toString(rows));
                }
                constantElement.setAttributeNode(rowsAttr);

                StringBuffer text = new StringBuffer();

                String newLine = System.getProperty("line.separator");
                // Each row starts on a new line indented by two tabs, and values within a row are
                // separated by spaces. In the single-row case each value gets its own line
                // instead, so the text matches the transposed shape. For example, 2 rows of 3
                // columns give two lines of three values each, then a final line break.
                for (int row = 0; row < rows; row++) {
                    text.append(newLine + "\t\t");

                    for (int col = 0; col < cols; col++) {                        
                        // getValueAt takes the column first, then the row.
                        text.append(table.getValueAt(col, row));

                        if (col < cols - 1) {
                            if( rows == 1 ) {
                                text.append(newLine + "\t\t");                              
                            } else {
                                text.append(" ");
                            }
                        }
                    }
                }

                text.append(newLine);
                constantElement.setTextContent(text.toString());
            } else if (field instanceof BitEnumField) {
                    // A bit enum writes, in double quotes, the option label for the field's long
                    // value cast to int.
                    constantElement.setTextContent("\"" +
                                    ((BitEnumField)field).getOptionLabel((int)field.getLongValue()) +
                                    "\"");
                
            }
            else {
                // Every other field writes Float.toString of its value, so 5 becomes "5.0" and
                // 14.7 stays "14.7".
                constantElement.setTextContent(Float.toString(field.getValue()));
            }

            pageElement.appendChild(constantElement);
        }

        return pageElement;
    }

    /**
     * Creates the XML output for settings from logger settings.
     * 
     * @return XML Element containing settings
     */
    private Element createSettingsElement() {
        Element settingsElement = document.createElement("settings");
        // The Comment text comes from settings.getMax and is replaced by a fixed note when that is
        // empty.
        String settingsComment = settings.getMax();

        if (settingsComment.equals("")) {
            settingsComment = "These setting are only used if this msq is opened without a project.";
        }

        Attr comment = document.createAttribute("Comment");
        comment.setValue(settingsComment);
        settingsElement.setAttributeNode(comment);

        // Each definition tag gets one setting. Its value is the preference named "ecu_setting_"
        // plus the tag (tag idle reads ecu_setting_idle), passed through ParseUtils.nullToEmpty.
        for (String settingToSave : definition.getTags()) {
            Element setting = document.createElement("setting");

            Attr settingName = document.createAttribute("name");
            settingName.setValue(settingToSave);
            setting.setAttributeNode(settingName);

            Attr settingValue = document.createAttribute("value");
            settingValue.setValue(ParseUtils.nullToEmpty(AppPreferences.getStringValue("ecu_setting_" + settingToSave)));
            setting.setAttributeNode(settingValue);

            settingsElement.appendChild(setting);
        }
        return settingsElement;
    }

    /**
     * Creates the XML output for user comments from logger settings.
     *
     * @return XML Element containing user comments
     */
    private Element createUserCommentsElement() {
        Element userCommentsElement = document.createElement("userComments");
        // The Comment text comes from settings.getUnits, with a fixed note when that is empty.
        String userCommentsComment = settings.getUnits();

        if (userCommentsComment.equals("")) {
        	userCommentsComment = "These are user comments that can be related to a particular setting or dialog.";
        }

        Attr comment = document.createAttribute("Comment");
        comment.setValue(userCommentsComment);
        userCommentsElement.setAttributeNode(comment);
        
        // Each option pair becomes one userComment with name and value attributes, in the map's
        // own iteration order.
        for (Map.Entry<String, String> lineEntry : settings.getOptions().entrySet()) {
        	String key = lineEntry.getKey();
        	String value = lineEntry.getValue();
        	
        	Element userComment = document.createElement("userComment");

            Attr userCommentNameAttr = document.createAttribute("name");
            userCommentNameAttr.setValue(key);
            userComment.setAttributeNode(userCommentNameAttr);

            Attr userCommentValueAttr = document.createAttribute("value");
            userCommentValueAttr.setValue(value);
            userComment.setAttributeNode(userCommentValueAttr);

            userCommentsElement.appendChild(userComment);
        }

        return userCommentsElement;
    }

}
