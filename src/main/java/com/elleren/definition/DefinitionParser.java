/*
 * Reads an ECU definition text file, and any files it pulls in with #include, into an EcuSession
 * one tokenized line at a time. Each line is first checked against #if, #ifdef, #elif, #else and
 * #endif directives, whose nesting is kept on a stack of ToggleState levels; only lines under
 * enabled levels go further, and #set and #unset record settings that later conditions read
 * through isSymbolDefined. A section-header line picks the DialogType that decides which branch of
 * handleLine, or which helper such as parseConstant, parseUiLine, parsePcVariable or
 * parseTableLine, turns the following lines into session objects. Parser state such as the current
 * file, line, section, page number, gauge category and the DialogLoader lives in fields, so a
 * line's meaning depends on earlier lines. attachMenu does nothing until parse has created the
 * DialogLoader.
 */
package com.elleren.definition;

import android.util.Log;

import com.elleren.AppPreferences;
import com.elleren.IniGaugeField;
import com.elleren.ElleRenApplication;
import com.elleren.definition.parser.BaseParser;
import com.elleren.definition.parser.IniParser;
import com.elleren.dialog2.Category;
import com.elleren.dialog2.CheckPanel;
import com.elleren.dialog2.CloseButton;
import com.elleren.dialog2.DialogLink;
import com.elleren.dialog2.DialogLoader;
import com.elleren.dialog2.ItemListPanel;
import com.elleren.dialog2.MenuItem2;
import com.elleren.dialog2.MessagePanel;
import com.elleren.dialog2.SelectPanel;
import com.elleren.dialog2.SliderPanel;
import com.elleren.ecu.CalcField;
import com.elleren.ecu.ChannelDefinition;
import com.elleren.ecu.ChannelEntry;
import com.elleren.ecu.ConditionSet;
import com.elleren.ecu.ConstantMap;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.KeyValue;
import com.elleren.ecu.LoggerDefinition;
import com.elleren.ecu.LoggerRecordField;
import com.elleren.ecu.OptionGroup;
import com.elleren.ecu.StringPair;
import com.elleren.logger.graph.DialogDefinition;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.logger.graph.TableDefinition;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.DataField;
import com.elleren.h.model.LabeledValue;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.ScalarVirtualField;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.VirtualEnumField;
import com.elleren.h.model.VirtualField;
import com.elleren.file_io.FileLengthInputStream;
import com.elleren.file_io.FileManager;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.StatusGauge;
import com.elleren.notification.progress.ProgressReporter;
import com.elleren.util.BooleanSettings;
import com.elleren.util.ParseUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Holds parsing state across lines and across included files. parse resets only the DialogLoader
 * and the character count, so #set flags, the page number, the indicator count, the gauge category
 * and the iniVersion text carry over if one instance parses twice.
 */
public final class DefinitionParser {
   /**
    * Name of the file now being read, copied into each ParseProblem and put back after an #include
    * returns.
    */
   private String fileName;
   /**
    * Raw text of the line being handled, kept so addError can store it with the problem.
    */
   private String currentLine;
   /**
    * Splits each raw line into a TokenList; parseDefinition makes a new IniParser for every file,
    * including included ones.
    */
   private BaseParser lineTokenizer;
   /**
    * Ends the read loop of the current file when true; parseDefinition sets it to false before
    * reading.
    */
   private boolean stopped;
   /**
    * One ToggleState per open #if level, innermost on top. A line is acted on only when every
    * level on the stack is enabled, and each file starts with its own empty stack.
    */
   private Stack<ToggleState> conditionStack;
   /**
    * Consulted first by isSettingEnabled, keyed by the bare setting name rather than the prefixed
    * key; it is cleared at the start of every file.
    */
   private final HashMap<String, Boolean> cachedFlags = new HashMap<>();
   /**
    * Results of #set (true) and #unset (false), keyed as "ecu_setting_" plus the name. Neither
    * parse nor parseDefinition clears it, so a setting made in one file is still seen by
    * conditions in files read later.
    */
   private final HashMap<String, Boolean> ecuSettingFlags = new HashMap<>();
   /**
    * Dialog name from the last menuDialog line, handed to every Category built from a later menu
    * line; null until such a line appears.
    */
   private String menuDialogName;
   /**
    * Collects categories, submenu items, dialogs and their panels. parse creates it for the new
    * session and attachMenu turns it into the session's controller.
    */
   private DialogLoader menuList;
   /**
    * 1-based number of the last line read in the current file, reported in ParseProblem entries.
    */
   private int lineNumber;
   /**
    * Approximate count of characters read, used for the progress percentage. parseDefinition does
    * not reset it, so lines of included files add to it as well.
    */
   private int charOffset;
   /**
    * DialogType chosen by the last section header. It is NOTDEFINED at the start of a file and
    * after an unknown header, and handleLine has no case for it, so body lines in that state are
    * dropped.
    */
   private DialogType section;
   /**
    * The ItemListPanel made by the last settingSelector line; every later settingOption line adds
    * to it until another settingSelector line replaces it.
    */
   private ItemListPanel settingSelector;
   /**
    * Category text from the last gaugeCategory line, set as the label of every gauge built after
    * it; null before the first such line.
    */
   private String gaugeCategory;
   /**
    * Joined text of the last iniVersion constant, or null when none was read; parse copies it into
    * the packet header at the end.
    */
   private StringBuffer iniVersionBuffer = null;
   /**
    * Page index from the last "page" constant line, stamped onto every scalar, bits and array
    * constant that follows; 0 before any page line.
    */
   private int pageNumber = 0;
   /**
    * Suffix for indicator names. It grows by one per indicator line, so the first indicator is
    * indicator_expr_0 and the second indicator_expr_1.
    */
   private int indicatorCount = 0;

   /**
    * Builds a new EcuSession named configName and fills it from fileName, reporting progress on
    * reporter. The session is returned even when the file could not be opened, because the null
    * that parseDefinition returns in that case is not checked here.
    */
   public final EcuSession parse(String fileName, String configName, ProgressReporter reporter) throws IOException {
      Log.d("DefinitionParser", "About to parse: " + fileName + " namespace: " + configName);
      long start = System.currentTimeMillis();
      EcuSession session = new EcuSession(configName);
      // The DialogLoader is bound to this session and gathers menu and dialog lines for attachMenu
      // later.
      this.menuList = new DialogLoader(session);
      // Resetting the count here makes progress start from zero for this parse; included files are
      // not reset.
      this.charOffset = 0;
      this.parseDefinition(session, fileName, reporter);
      // This runs after the file and all its includes are read. So the iniVersion text replaces
      // any packet header set earlier by a signature line. The buffer is created only by an
      // iniVersion constant line; without one the signature stays.
      if (this.iniVersionBuffer != null) {
         session.setPacketHeader(this.iniVersionBuffer.toString().trim());
      }
      Log.d("DefinitionParser", String.format("Parse took %d ms", System.currentTimeMillis() - start));
      return session;
   }

   /**
    * Installs the menus gathered by the last parse as the controller of the given session. Before
    * any parse menuList is null and the call does nothing.
    */
   public final void attachMenu(EcuSession session) {
      if (this.menuList != null) {
         session.setController(this.menuList.load());
      }
   }

   /**
    * Reads one definition file into result and follows #include lines recursively. It returns null
    * when filename is null or the file cannot be opened, and otherwise returns result. On entry it
    * resets fileName, the tokenizer, the section, the condition stack and the line count; an
    * #include restores the including file's values when the included file ends.
    */
   public final EcuSession parseDefinition(EcuSession result, String filename, ProgressReporter reporter) throws IOException {
      if (filename == null) {
         return null;
      } else {
         // Cleared on every file, so an #include also empties the cache that isSettingEnabled
         // looks at first.
         this.cachedFlags.clear();
         if (result != null) {
            // The recording flag follows whether CELSIUS counts as defined. It is evaluated before
            // this file's own lines run, so only preferences and #set lines from earlier files can
            // affect it.
            result.setRecording(this.isSymbolDefined("CELSIUS"));
         }
         Log.d("DefinitionParser", "Opening file " + filename);
         // A missing project file gives a null stream, which leads to a null reader and the null
         // return below.
         FileLengthInputStream in = ElleRenApplication.getProject().getProjectDefinitionFile(filename);
         BufferedReader reader = in != null ? FileManager.INSTANCE.createReader(in) : null;
         if (reader == null) {
            Log.d("DefinitionParser", "Didn't manage to open " + filename);
            return null;
         } else {
            this.fileName = filename;
            this.lineTokenizer = new IniParser();
            this.section = DialogType.NOTDEFINED;
            this.conditionStack = new Stack<>();
            this.conditionStack.clear();
            String rawLine;
            this.stopped = false;
            this.lineNumber = 0;

            // The next line is read before stopped is checked, so the loop stops at end of file or
            // once stopped turns true.
            while ((rawLine = reader.readLine()) != null && !this.stopped) {
               ++this.lineNumber;
               // Each line adds its length plus two for the line end, so a 38-character line adds
               // 40 to the running count.
               this.charOffset += rawLine.length() + 2;
               this.currentLine = rawLine;
               // A line that tokenizes to nothing, such as a blank line, is skipped but still
               // counts toward progress. The first token is lower-cased with Locale.ENGLISH so
               // keyword matches ignore case and do not depend on the device locale.
               TokenList tokens = this.lineTokenizer.parse(rawLine);
               if (!tokens.isEmpty()) {
                  String primaryToken = tokens.get(0).stringValue.toLowerCase(Locale.ENGLISH);
                  this.handleLine(result, tokens, primaryToken);
               }

               if (reporter != null) {
                  // Percent of the top-level file read, in integers: 5000 characters of a
                  // 20000-character file gives 25. Characters from included files are in
                  // charOffset but not in this file's length, so they raise the figure after an
                  // include.
                  reporter.setPercent((int)(this.charOffset * 100 / in.getLength()));
               }
            }

            if (reader != null) {
               try {
                  // The stream and then the reader are closed; a failure while closing is only
                  // printed, and the result is still returned.
                  in.close();
                  reader.close();
               } catch (IOException ex) {
                  ex.printStackTrace();
               }
            }

            return result;
         }
      }
   }

   /**
    * Acts on one tokenized line. Conditional directives, found by a first token of type 4, are
    * tracked before the active check so that an #if inside a skipped block still pushes a level
    * and its #endif stays balanced. Then, only if every open level is enabled, the line is handled
    * as #set, #unset or #include, as a section header (first token of type 8), or as a body line
    * routed by the current section.
    */
   private void handleLine(EcuSession result, TokenList tokens, String primaryToken) throws IOException {
      if (tokens.get(0).tokenType == 4) {
         if (!primaryToken.equals("#if") && !primaryToken.equals("#ifdef")) {
            if (!primaryToken.equals("#elif") && !primaryToken.equals("#elseif")) {
               // #endif closes the innermost level; an #endif with no open #if is ignored.
               if (primaryToken.equals("#endif")) {
                  if (!this.conditionStack.empty()) {
                     this.conditionStack.pop();
                  }
               } else if (primaryToken.equals("#else") && !this.conditionStack.empty()) {
                  // #else enables the innermost level only if none of its branches was taken:
                  // hasBeenActive stays true once the level was on. With no open #if it does
                  // nothing.
                  if (!this.conditionStack.peek().hasBeenActive()) {
                     this.conditionStack.peek().setActive(true);
                  } else {
                     this.conditionStack.peek().setActive(false);
                  }
               }
            } else if (tokens.size() > 1) {
               if (!this.conditionStack.empty()) {
                  String symbol = tokens.get(1).stringValue;
                  if (this.conditionStack.peek().hasBeenActive()) {
                     this.conditionStack.peek().setActive(false);
                  } else if (this.isSymbolDefined(symbol) && !this.conditionStack.peek().hasBeenActive()) {
                     this.conditionStack.peek().setActive(true);
                  }

                  // The tested symbol is recorded in the session whether it turned out defined or
                  // not.
                  result.addTag(symbol);
               } else {
                  Log.e("DefinitionParser", "Got a #elif without a #if");
               }
            } else {
               Log.e("DefinitionParser", "Flag #elif or #elseif without symbol");
            }
         } else if (tokens.size() > 1) {
            String symbol = tokens.get(1).stringValue;
            if (this.isSymbolDefined(symbol)) {
               this.conditionStack.push(new ToggleState(this, true));
            } else {
               this.conditionStack.push(new ToggleState(this, false));
            }

            result.addTag(symbol);
         }
      }

      // Lines inside any inactive conditional block are skipped
      boolean active = true;
      // Example: after "#if A" with A defined and "#if B" with B undefined the stack is [on, off]
      // and lines are skipped; an "#else" makes it [on, on] and lines are handled again; "#endif"
      // leaves [on].
      if (!this.conditionStack.isEmpty()) {
         for(int i = 0; i < this.conditionStack.size(); ++i) {
            if (!this.conditionStack.elementAt(i).enabled) {
               active = false;
               break;
            }
         }
      }

      if (active) {
         if (tokens.get(0).tokenType == 4) {
            if (!primaryToken.equals("#set") && !primaryToken.equals("#unset")) {
               if (primaryToken.equals("#include")) {
                  // A missing file name after #include leaves the line with no effect.
                  if (tokens.size() > 1) {
                     // An included file is parsed into the same session with no progress reporter,
                     // so progress reflects only the top-level file. Its own name, line count,
                     // section and #if levels give way to this file's again afterwards.
                     String outerFile = this.fileName;
                     int outerLine = this.lineNumber;
                     DialogType outerSection = this.section;
                     Stack<ToggleState> outerConditions = this.conditionStack;
                     // parseDefinition resets the tokenizer, section, line count and condition
                     // stack for the included file. A file that cannot be opened makes it return
                     // null and parsing carries on with the next line of this file.
                     this.parseDefinition(result, tokens.get(1).stringValue, null);
                     this.fileName = outerFile;
                     this.lineNumber = outerLine;
                     this.section = outerSection;
                     this.conditionStack = outerConditions;
                  }
               }
            } else if (tokens.size() > 1) {
               // #set stores true and #unset false under the prefixed key that isSettingEnabled
               // reads; the name TRIGLOG, in any case, is not stored.
               String settingMode = tokens.get(0).stringValue.toLowerCase(Locale.ENGLISH);
               String settingName = tokens.get(1).stringValue;
               if (!settingName.equalsIgnoreCase("TRIGLOG")) {
                  String name = "ecu_setting_" + settingName;
                  this.ecuSettingFlags.put(name, settingMode.equals("#set"));
               }
            }
         } else if (tokens.get(0).tokenType == 8) {
            // Header names are compared lower-cased. A name not listed leaves NOTDEFINED, so
            // following body lines are ignored until the next known header.
            DialogType newSection = DialogType.NOTDEFINED;
            if (primaryToken.equals("dtadroid")) {
               newSection = DialogType.MEGATUNE;
            } else if (primaryToken.equals("constants")) {
               newSection = DialogType.CONSTANTS;
            } else if (primaryToken.equals("datastreams")) {
               newSection = DialogType.OPCHAN;
            } else if (primaryToken.equals("gaugeconfigurations")) {
               newSection = DialogType.GAUGECONFIG;
            } else if (primaryToken.equals("datastreamslogging")) {
               newSection = DialogType.DATALOG;
            } else if (primaryToken.equals("frontpage")) {
               newSection = DialogType.FRONTPAGE;
            } else if (primaryToken.equals("tableeditor")) {
               newSection = DialogType.TABLEEDITOR;
            } else if (primaryToken.equals("curveeditor")) {
               newSection = DialogType.CURVEEDITOR;
            } else if (primaryToken.equals("menu")) {
               newSection = DialogType.MENU;
            } else if (primaryToken.equals("userdefined")) {
               newSection = DialogType.USERDEFINED;
            } else if (primaryToken.equals("pcvariables")) {
               newSection = DialogType.PCVARIABLES;
            } else if (primaryToken.equals("constantsextensions")) {
               newSection = DialogType.CONSTANTSEXTENSIONS;
            } else if (primaryToken.equals("settinggroups")) {
               newSection = DialogType.SETTINGGROUPS;
            } else if (primaryToken.equals("controllercommands")) {
               newSection = DialogType.CONTROLLERCOMMANDS;
            } else if (primaryToken.equals("referencetables")) {
               newSection = DialogType.REFERENCETABLES;
            } else if (primaryToken.equals("loggerdefinition")) {
               newSection = DialogType.LOGGERDEFINITION;
            } else if (primaryToken.equals("settingcontexthelp")) {
               newSection = DialogType.SETTINGCONTEXTHELP;
            } else if (primaryToken.equals("porteditor")) {
               newSection = DialogType.PORTEDITOR;
            } else if (primaryToken.equals("turbobaud")) {
               newSection = DialogType.TURBOBAUD;
            }

            this.section = newSection;
         } else {
            switch(this.section) {
            case CONSTANTS:
               this.parseConstant(result, tokens);
               break;
            case OPCHAN:
               String token2 = tokens.get(0).stringValue.toLowerCase(Locale.ENGLISH);
               if (tokens.size() > 1) {
                  // No return follows this branch, so an ochGetCommand line still goes through the
                  // type checks on token 1 below.
                  if (token2.equals("ochgetcommand")) {
                     result.appendLog(replaceCanId(tokens.get(1).stringValue));
                  }

                  if (token2.equals("ochblocksize")) {
                     // The block size is the numeric value of token 1 rounded to an int; this line
                     // needs no further handling, so the method returns.
                     result.setBufferSize(Math.round(tokens.get(1).floatValue));
                     return;
                  }

                  String type = tokens.get(1).stringValue.toLowerCase(Locale.ENGLISH);
                  String name;
                  // Scalar channels need at least 7 tokens and pass tokens 2 to 6 after the name;
                  // a shorter line is dropped without a message, and a longer one still adds the
                  // channel but records a WARNING.
                  if (type.equals("scalar")) {
                     if (tokens.size() >= 7) {
                        name = tokens.get(0).stringValue;
                        String label = tokens.get(2).stringValue;
                        int offset = Math.round(tokens.get(3).floatValue);
                        String dataType = tokens.get(4).stringValue;
                        String scale = tokens.get(5).stringValue;
                        String translate = tokens.get(6).stringValue;
                        result.addPrimaryVariable(name, label, offset, dataType, scale, translate);
                        if (tokens.size() > 7) {
                           String desc = "Got too many parameters for scalar output channel \"" + tokens.get(0).stringValue + "\", going to ignore some";
                           this.addError(result, tokens, desc, Severity.WARNING);
                           Log.w("DefinitionParser", desc);
                        }
                     }
                  } else if (type.equals("bits")) {
                     // Bit channels need exactly 5 tokens: the name, the type, the byte offset
                     // (token 3) and the bit range (token 4).
                     if (tokens.size() == 5) {
                        name = tokens.get(0).stringValue;
                        String pos = tokens.get(2).stringValue;
                        int offset = Math.round(tokens.get(3).floatValue);
                        String description = tokens.getString(4);
                        result.addBitField(name, description, offset);
                     }
                  } else if (tokens.get(1).tokenType == 3) {
                     result.addComputedVariable(tokens.getString(0), tokens.getString(1));
                  }
               }
               break;
            case GAUGECONFIG:
               token2 = tokens.get(0).stringValue.toLowerCase(Locale.ENGLISH);
               // A two-token gaugeCategory line only sets the label for gauges defined after it.
               if (tokens.size() == 2) {
                  if (token2.equalsIgnoreCase("gaugeCategory")) {
                     this.gaugeCategory = tokens.get(1).stringValue;
                  }
               } else if (tokens.size() >= 10) {
                  String gaugeName = tokens.getString(IniGaugeField.INI_GAUGE_NAME.getIndex());
                  String var = tokens.getString(IniGaugeField.INI_GAUGE_VAR.getIndex());
                  String title = tokens.getString(IniGaugeField.INI_GAUGE_TITLE.getIndex());
                  String unit = tokens.getString(IniGaugeField.INI_GAUGE_UNITS.getIndex());
                  String rangeLow = tokens.getString(IniGaugeField.INI_GAUGE_RANGE_LOWER.getIndex());
                  String rangeHigh = tokens.getString(IniGaugeField.INI_GAUGE_RANGE_UPPER.getIndex());
                  String warningLow = tokens.getString(IniGaugeField.INI_GAUGE_WARNING_LOWER.getIndex());
                  String warningHigh = tokens.getString(IniGaugeField.INI_GAUGE_WARNING_UPPER.getIndex());
                  String dangerHigh = tokens.getString(IniGaugeField.INI_GAUGE_DANGER_UPPER.getIndex());
                  String dangerLow = tokens.getString(IniGaugeField.INI_GAUGE_DANGER_LOWER.getIndex());
                  List<Gauge> library = result.getProfileCatalog().getGauges();
                  Gauge newGauge = new Gauge(result, gaugeName, var).setValue(result, title, unit).setMinimumAndMaximum(rangeLow, rangeHigh, result).setWarningRange(warningLow, warningHigh, result).setDangerRange(dangerLow, dangerHigh, result).setLabel(this.gaugeCategory);
                  library.add(newGauge);
                  // Extra tokens set display digits: with 12 tokens "…, 1, 2" calls setDigits(1,
                  // 2), with 11 tokens "…, 1" calls setDigits(1, 0), and lines of 10 or more than
                  // 12 tokens set no digits here.
                  if (tokens.size() == 12) {
                     library.get(library.size() - 1).setDigits(tokens.getInt(10), tokens.getInt(11));
                  }

                  if (tokens.size() == 11) {
                     library.get(library.size() - 1).setDigits(tokens.getInt(10), 0);
                  }
               }
               break;
            case DATALOG:
               // Fields come from tokens 1 to 4; token 0 is not passed on. Shorter lines, such as
               // a delimiter setting, are skipped.
               if (tokens.size() >= 5) {
                  result.addFieldDefinition(tokens.getString(1), tokens.getString(2), tokens.getString(3), tokens.getString(4));
               }
               break;
            case FRONTPAGE:
               String token01 = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               String type;
               if (tokens.size() == 2) {
                  // A two-token line whose key starts with "gauge" adds token 1 as an extra name
                  // on the session.
                  if (token01.startsWith("gauge")) {
                     type = tokens.getString(0);
                     String gaugeName = tokens.getString(1);
                     result.addExtraName(gaugeName);
                  }
               } else if (tokens.size() == 8 && token01.equals("indicator")) {
                  StatusGauge gauge = new StatusGauge(result, "indicator_expr_" + this.indicatorCount, tokens.getString(2), tokens.getString(3));
                  type = tokens.getString(4);
                  String text_on = tokens.getString(5);
                  String text_off = tokens.getString(6);
                  String background = tokens.getString(7);
                  gauge.setStatusFromColor(type);
                  result.getProfileCatalog().getStatusGauges().add(gauge);
                  // Token 1 is registered as a computed variable under the same indicator_expr_N
                  // name given to the gauge just above, and only then is the counter raised, so
                  // both use the same N.
                  result.addComputedVariable("indicator_expr_" + this.indicatorCount, tokens.getString(1));
                  ++this.indicatorCount;
               }
               break;
            case TABLEEDITOR:
               String token4 = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               if (tokens.size() == 2) {
                  if (token4.equals("zbins")) {
                     // zbins and gridheight apply to the last table and are skipped without a
                     // message when no table exists yet, unlike the three-token directives below,
                     // which record an ERROR.
                     if (result.getGaugeCount() > 0) {
                        result.getLastGauge().setZName(tokens.getString(1));
                     }
                  } else if (token4.equals("gridheight") && result.getGaugeCount() > 0) {
                     result.getLastGauge().setScale(tokens.getFloat(1));
                  }
               } else if (tokens.size() >= 3) {
                  if (token4.equals("xbins")) {
                     if (result.getGaugeCount() > 0) {
                        result.getLastGauge().setXNames(tokens.getString(1), tokens.getString(2));
                     } else {
                        this.addError(result, tokens, "Got xbins directive before declaring a table editor", Severity.ERROR);
                        Log.e("DefinitionParser", "Got xbins directive before declaring a table editor");
                     }
                  } else if (token4.equals("ybins")) {
                     if (result.getGaugeCount() > 0) {
                        result.getLastGauge().setYNames(tokens.getString(1), tokens.getString(2));
                     } else {
                        this.addError(result, tokens, "Got ybins directive before declaring a table editor", Severity.ERROR);
                        Log.e("DefinitionParser", "Got ybins directive before declaring a table editor");
                     }
                  } else if (token4.equals("updownlabel")) {
                     if (result.getGaugeCount() > 0) {
                        result.getLastGauge().setDisplayLabels(tokens.getString(1), tokens.getString(2));
                     } else {
                        this.addError(result, tokens, "Got updownlabel directive before declaring a table editor", Severity.ERROR);
                        Log.e("DefinitionParser", "Got updownlabel directive before declaring a table editor");
                     }
                  }
               }

               // A four-token gridorient line has already passed through the three-or-more branch
               // above without matching, and reaches this check next.
               if (tokens.size() == 4 && token4.equals("gridorient")) {
                  if (result.getGaugeCount() > 0) {
                     result.getLastGauge().setSizes(tokens.getInt(1), tokens.getInt(2), tokens.getInt(3));
                  } else {
                     this.addError(result, tokens, "Got gridorient directive before declaring a table editor", Severity.ERROR);
                     Log.e("DefinitionParser", "Got gridorient directive before declaring a table editor");
                  }
               }

               // A table line needs exactly 5 tokens, with token 4 rounded to an int; it adds the
               // table that later xbins, ybins, zbins and similar lines change through
               // getLastGauge.
               if (tokens.size() == 5 && token4.equals("table")) {
                  result.addGauge(new TableDefinition(tokens.getString(1), tokens.getString(2), tokens.getString(3), Math.round(tokens.getFloat(4)), result));
               }
               break;
            case CURVEEDITOR:
               parseTableLine(result, tokens);
               break;
            case MENU:
               String token03 = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               // menuDialog only records the name for later menu lines; it adds nothing by itself.
               if (token03.equals("menudialog")) {
                  if (tokens.size() == 2) {
                     this.menuDialogName = tokens.getString(1);
                  }
               } else if (token03.equals("menu")) {
                  // A two-token menu line passes null where the three-token form passes token 2;
                  // other token counts are ignored.
                  if (tokens.size() == 2) {
                     this.menuList.addCategory(new Category(result, this.menuDialogName, tokens.getString(1), null));
                  } else if (tokens.size() == 3) {
                     this.menuList.addCategory(new Category(result, this.menuDialogName, tokens.getString(1), tokens.getString(2)));
                  }
               } else if (token03.equals("submenu")) {
                  // The token count chooses the MenuItem2 constructor: 2 to 4 tokens use the forms
                  // without the session, 5 and 6 pass the session and token 4, and 6 also token 5.
                  // Token 3 is rounded to an int; other counts add nothing.
                  if (tokens.size() == 2) {
                     this.menuList.addItem(new MenuItem2(tokens.getString(1)));
                  } else if (tokens.size() == 3) {
                     this.menuList.addItem(new MenuItem2(tokens.getString(1), tokens.getString(2)));
                  } else if (tokens.size() == 4) {
                     this.menuList.addItem(new MenuItem2(tokens.getString(1), tokens.getString(2), Math.round(tokens.getFloat(3))));
                  } else if (tokens.size() == 5) {
                     this.menuList.addItem(new MenuItem2(result, tokens.getString(1), tokens.getString(2), Math.round(tokens.getFloat(3)), tokens.getString(4), null));
                  } else if (tokens.size() == 6) {
                     this.menuList.addItem(new MenuItem2(result, tokens.getString(1), tokens.getString(2), Math.round(tokens.getFloat(3)), tokens.getString(4), tokens.getString(5)));
                  }
               } else {
                  token03.equals("plugin");
               }
               break;
            case USERDEFINED:
               this.parseUiLine(result, tokens);
               break;
            case MEGATUNE:
               // Keys are matched ignoring case and need a value in token 1; other keys in this
               // section are ignored.
               if (tokens.size() > 1) {
                  if (tokens.getString(0).equalsIgnoreCase("querycommand")) {
                     result.setQueryCommand(tokens.getString(1));
                  } else if (tokens.getString(0).equalsIgnoreCase("versioninfo")) {
                     result.setEcuSignature(tokens.getString(1));
                  } else if (tokens.getString(0).equalsIgnoreCase("signature")) {
                     result.setPacketHeader(tokens.getString(1));
                  }
               }
               break;
            case PCVARIABLES:
               this.parsePcVariable(result, tokens);
               break;
            case CONSTANTSEXTENSIONS:
               String extensionToken = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               DataField f;
               switch(tokens.size()) {
               case 2:
                  // requiresPowerCycle locks the named channel when one is found; unknown names
                  // are ignored.
                  if (extensionToken.equals("requirespowercycle") && (f = result.findChannel(tokens.getString(1))) != null) {
                     f.lock();
                  }
                  break;
               case 3:
                  // defaultValue looks the name up as a channel, then as a table, then as a curve,
                  // and uses the first that is found.
                  if (extensionToken.equals("defaultvalue")) {
                     f = result.findChannel(tokens.getString(1));
                     if (f != null) {
                        // A channel that is found but is not a RangedVariable gets nothing, and
                        // the table and curve lookups are not tried. For a RangedVariable, token 2
                        // read as an int becomes element 0 as a float.
                        if (f instanceof RangedVariable) {
                           ((RangedVariable)f).setValue(0, (float)tokens.getInt(2));
                        }
                     } else {
                        VirtualField v = result.findTable(tokens.getString(1));
                        if (v != null) {
                           if (v instanceof ScalarVirtualField) {
                              ((ScalarVirtualField)v).setRawValue(tokens.getInt(2));
                           }
                        } else {
                           // For a curve the default stays as text and is stored as its
                           // description.
                           LabeledValue c = result.findCurve(tokens.getString(1));
                           if (c != null) {
                              c.setDescription(tokens.getString(2));
                           }
                        }
                     }
                  }
               // The three-token case flows into default, which only leaves the switch.
               default:
                  break;
               }
               break;
            case SETTINGGROUPS:
               String token5 = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               // settingGroup starts a new OptionGroup from tokens 1 and 2; settingOption adds to
               // the last group only once one exists and is ignored before that.
               if (token5.equals("settinggroup")) {
                  result.addPage(new OptionGroup(tokens.getString(1), tokens.getString(2)));
               } else if (token5.equals("settingoption") && result.countPages() > 0) {
                  result.getLastPage().addItem(tokens.getString(1), tokens.getString(2));
               }
               break;
            case CONTROLLERCOMMANDS:
               // A controller command needs exactly a name and a value; any other count is only
               // logged and no ParseProblem is added.
               if (tokens.size() == 2) {
                  result.addKeyValue(new KeyValue(tokens.getString(0), tokens.getString(1)));
               } else {
                  Log.e("DefinitionParser", "Incorrect number of arguments for controller command \"" + tokens.getString(0) + "\", excepted 2 but got " + tokens.size());
               }
               break;
            case REFERENCETABLES:
               String referenceToken = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               // Every key except referenceTable changes the last data point, so a referenceTable
               // line has to come before its other lines.
               if (tokens.size() == 2) {
                  if (referenceToken.equals("tablewritecommand")) {
                     result.setSeriesPrefix(tokens.getString(1));
                  } else if (referenceToken.equals("tableblockingfactor")) {
                     result.setCommTimeout(tokens.getInt(1));
                  } else if (referenceToken.equals("adccount")) {
                     // Keys reach setters whose names differ from theirs: adcCount goes to
                     // setPrecision, bytesPerAdc to setMinValue and scale to setMaxValue, each
                     // with token 1 as an int.
                     result.getLastDataPoint().setPrecision(tokens.getInt(1));
                  } else if (referenceToken.equals("bytesperadc")) {
                     result.getLastDataPoint().setMinValue(tokens.getInt(1));
                  } else if (referenceToken.equals("scale")) {
                     result.getLastDataPoint().setMaxValue(tokens.getInt(1));
                  } else if (referenceToken.equals("solutionslabel")) {
                     result.getLastDataPoint().setHelpText(tokens.getString(1));
                  }
               } else if (tokens.size() == 3) {
                  if (referenceToken.equals("referencetable")) {
                     result.addDataPoint(
                        new ChannelDefinition(
                           tokens.getString(1),
                           tokens.getString(2)
                        )
                     );
                  } else if (referenceToken.equals("tableidentifier")) {
                     // tableIdentifier sets both the units (token 1) and the format (token 2) of
                     // the last data point.
                     result.getLastDataPoint().setUnits(tokens.getString(1));
                     result.getLastDataPoint().setFormat(tokens.getString(2));
                  } else if (referenceToken.equals("tablegenerator")) {
                     result.getLastDataPoint().setAxisNames(tokens.getString(1), tokens.getString(2));
                  } else if (referenceToken.equals("solution")) {
                     result.getLastDataPoint().addEntry(new ChannelEntry(tokens.getString(1), tokens.getString(2)));
                  }
               }
               break;
            case LOGGERDEFINITION:
               String loggerToken = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               // Every key except loggerDef changes the last logger section, so loggerDef has to
               // come first; each key is accepted only with the token count checked here.
               if (tokens.size() == 4) {
                  if (loggerToken.equals("loggerdef")) {
                     result.addSection(
                        new LoggerDefinition(
                           tokens.getString(1),
                           tokens.getString(2),
                           tokens.getString(3)
                        )
                     );
                  } else if (loggerToken.equals("recorddef")) {
                     // recordDef tokens 1, 2 and 3 become the header, footer and record lengths,
                     // in that order.
                     result.getLastSection().setHeaderLen(tokens.getInt(1));
                     result.getLastSection().setFooterLen(tokens.getInt(2));
                     result.getLastSection().setRecordLen(tokens.getInt(3));
                  }
               } else if (tokens.size() == 2) {
                  if (loggerToken.equals("datareadcommand")) {
                     result.getLastSection().setDataReadCommand(tokens.getString(1));
                  } else if (loggerToken.equals("datareadtimeout")) {
                     result.getLastSection().setDataReadTimeout(tokens.getInt(1));
                  } else if (loggerToken.equals("datareadycondition")) {
                     result.getLastSection().setDataReadyCondition(tokens.getString(1));
                  }
               } else if (tokens.size() == 5) {
                  if (loggerToken.equals("calcfield")) {
                     result.getLastSection().addCalcField(
                        new CalcField(
                           tokens.getString(1),
                           tokens.getString(2),
                           tokens.getString(3),
                           tokens.getString(4)
                        )
                     );
                  }
               } else if (tokens.size() == 8 && loggerToken.equals("recordfield")) {
                  // recordField needs exactly 8 tokens: tokens 3 and 4 are read as ints, token 5
                  // as a float, the rest as strings.
                  result.getLastSection().addRecordField(
                     new LoggerRecordField(
                        tokens.getString(1),
                        tokens.getString(2),
                        tokens.getInt(3),
                        tokens.getInt(4),
                        tokens.getFloat(5),
                        tokens.getString(6),
                        tokens.getString(7)
                     )
                  );
               }
               break;
            case SETTINGCONTEXTHELP:
               // Each help entry pairs the setting name in token 0 with its text in token 1; any
               // other count records an ERROR.
               if (tokens.size() == 2) {
                  result.addCalibration(new StringPair(tokens.getString(0), tokens.getString(1)));
               } else {
                  String desc = "Incorrect number of arguments for setting context help \"" + tokens.getString(0) + "\", excepted 2 but got " + tokens.size();
                  this.addError(result, tokens, desc, Severity.ERROR);
                  Log.e("DefinitionParser", desc);
               }
               break;
            case PORTEDITOR:
               parsePortEditorLine(result, tokens);
               break;
            case TURBOBAUD:
               String token6 = tokens.getString(0).toLowerCase(Locale.ENGLISH);
               String desc;
               if (tokens.size() == 2) {
                  // Every command below goes through getListener(), so a ConditionSet is set
                  // first when none is present yet.
                  if (result.getListener() == null) {
                     result.setListener(new ConditionSet());
                  }

                  if (token6.equals("turbobaudoncommand")) {
                     result.getListener().setName(tokens.getString(1));
                  } else if (token6.equals("turbobaudoffcommand")) {
                     result.getListener().setTitle(tokens.getString(1));
                  } else if (token6.equals("turbobaudspeed")) {
                     result.getListener().setFirstCondition(tokens.getString(1), result);
                  } else if (token6.equals("sdturboactive")) {
                     result.getListener().setSecondCondition(tokens.getString(1), result);
                  } else if (token6.equals("runtimeturboactive")) {
                     result.getListener().setThirdCondition(tokens.getString(1), result);
                  } else {
                     desc = "Got an unsupported command in TurboBaud section: " + token6;
                     this.addError(result, tokens, desc, Severity.ERROR);
                     Log.e("DefinitionParser", desc);
                  }
               } else {
                  // Every TurboBaud line needs exactly a key and one value.
                  desc = "Incorrect number of arguments in TurboBaud section, expected 2 but got " + tokens.size();
                  this.addError(result, tokens, desc, Severity.ERROR);
                  Log.e("DefinitionParser", desc);
               }
            }
         }
      }

   }

   /**
    * Handles a line of the constants section. Fixed keys for communication settings and per-page
    * commands are checked first, ignoring case; then token 1 selects a scalar, bits or array
    * constant; last comes iniVersion. Lines with a single token are ignored, and a constant whose
    * name matches one of the keys is taken as that key.
    */
   private void parseConstant(EcuSession result, TokenList tokens) {
      // i counts every token including the key, so a line has i - 1 values.
      int i = tokens.size();
      if (tokens.size() > 1) {
         int z;
         byte active;
         // The running flag is set only when the envelope format is msEnvelope_1.0, ignoring case;
         // any other value clears it.
         if (tokens.getString(0).equalsIgnoreCase("messageEnvelopeFormat")) {
            if (!tokens.getString(1).equalsIgnoreCase("msEnvelope_1.0")) {
               active = 0;
            } else {
               active = 1;
            }

            result.setRunning(active != 0);
         } else if (tokens.getString(0).equalsIgnoreCase("blockingFactor")) {
            result.setCommState(tokens.getInt(1));
         } else if (tokens.getString(0).equalsIgnoreCase("pageActivationDelay")) {
            result.setPollDelay(tokens.getInt(1));
         } else if (tokens.getString(0).equalsIgnoreCase("blockReadTimeout")) {
            result.setRefreshDelay(tokens.getInt(1));
         } else if (tokens.getString(0).equalsIgnoreCase("endianness")) {
            // Polling is enabled only for "big" endianness, ignoring case; any other value
            // disables it.
            result.setPollingEnabled(tokens.getString(1).equalsIgnoreCase("big"));
         } else if (tokens.getString(0).equalsIgnoreCase("page")) {
            // The page number is not checked against nPages; it is stored for the constants that
            // follow.
            this.pageNumber = tokens.getInt(1);
         } else if (tokens.getString(0).equalsIgnoreCase("nPages")) {
            // nPages has to come before pageSize and the per-page command lines, since those
            // compare their value count with getPageCount.
            result.setPageCount(tokens.getInt(1));
         } else if (tokens.getString(0).equalsIgnoreCase("tableCrcCommand")) {
            result.setValueFormat(tokens.getString(1));
         } else if (tokens.getString(0).equalsIgnoreCase("retrieveConfigError")) {
            result.setLabelFormat(tokens.getString(1));
         } else {
            String desc;
            if (tokens.getString(0).equalsIgnoreCase("pageSize")) {
               // Example: with nPages = 2, "pageSize = 1024, 2048" has i = 3, so sizes go to pages
               // 0 and 1; three sizes would record a FATAL problem.
               if (i - 1 == result.getPageCount()) {
                  for(z = 1; z < i; ++z) {
                     result.setPageSize(z - 1, tokens.getInt(z));
                  }
               } else {
                  desc = "Unexpected page size, expected " + result.getPageCount() + " but got " + (i - 1);
                  this.addError(result, tokens, desc, Severity.FATAL);
                  Log.e("DefinitionParser", desc);
               }
            } else {
               String arg;
               // Page identifiers need one value per page, with no single-value form; each has the
               // CAN id put in and Java escapes resolved.
               if (tokens.getString(0).equalsIgnoreCase("pageidentifier")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        arg = ParseUtils.unescapeJava(arg);
                        result.getPageStates()[z - 1].setPageIdentifier(arg);
                     }
                  } else {
                     desc = "Unexpected page size for page identifier, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pageactivate")) {
                  // Per-page commands take either one value per page or a single value copied to
                  // every page. Example: with 3 pages, "pageActivate = a, b, c" gives page 0 "a",
                  // page 1 "b" and page 2 "c", while "pageActivate = a" gives "a" to all three.
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getActivateCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getActivateCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for activate command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("burncommand")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getBurnCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getBurnCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for burn command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagereadcommand")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getReadWholeCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getReadWholeCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for read whole command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("crc32CheckCommand")) {
                  // The CRC command accepts only one value per page; a line with any other count
                  // is ignored without a message.
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getChecksum().parse(arg);
                     }
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagevalueread")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getReadValueCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getReadValueCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for read value command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagechunkread")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getReadChunkCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getReadChunkCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for read chunck command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagewritecommand")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getWriteWholeCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getWriteWholeCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for write whole command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagevaluewrite")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getWriteValueCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getWriteValueCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for write value command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(0).equalsIgnoreCase("pagechunkwrite")) {
                  if (i - 1 == result.getPageCount()) {
                     for(z = 1; z < i; ++z) {
                        arg = tokens.getString(z);
                        arg = replaceCanId(arg);
                        result.getPageStates()[z - 1].getWriteChunkCommand().parse(arg);
                     }
                  } else if (i == 2) {
                     arg = tokens.getString(1);
                     arg = replaceCanId(arg);

                     for(z = 0; z < result.getPageCount(); ++z) {
                        result.getPageStates()[z].getWriteChunkCommand().parse(arg);
                     }
                  } else {
                     desc = "Unexpected page size for write chunk command, expected " + result.getPageCount() + " but got " + (i - 1);
                     this.addError(result, tokens, desc, Severity.FATAL);
                     Log.e("DefinitionParser", desc);
                  }
               } else if (tokens.getString(1).toLowerCase(Locale.ENGLISH).equals("scalar")) {
                  // A full scalar has 10 tokens: name, "scalar", type, offset, units, scale,
                  // translate, low, high and digits. Extra tokens still add the constant but
                  // record a WARNING.
                  if (i >= 10) {
                     String name = tokens.getString(0);
                     String type = tokens.getString(2);
                     int offset = tokens.getInt(3);
                     String units = tokens.getString(4);
                     String scale = tokens.getString(5);
                     String translate = tokens.getString(6);
                     String low = tokens.getString(7);
                     String high = tokens.getString(8);
                     int digits = tokens.getInt(9);
                     // The constructor takes the scale (token 5) and translate (token 6) before
                     // the current page number, type (token 2) and offset (token 3).
                     RangedVariable parameter = new RangedVariable(result, name, scale, translate, this.pageNumber, type, offset);
                     parameter.setLabelBinding(units);
                     parameter.setLimits(low, high);
                     parameter.setFractionDigits(digits);
                     result.addChannel(parameter);
                     if (i > 10) {
                        desc = "Got too many parameters for scalar constant \"" + tokens.getString(0) + "\", going to ignore some";
                        this.addError(result, tokens, desc, Severity.WARNING);
                        Log.w("DefinitionParser", desc);
                     }
                  } else if (i == 9) {
                     RangedVariable v = new RangedVariable(result, tokens.getString(0), tokens.getString(5), tokens.getString(6), this.pageNumber, tokens.getString(2), tokens.getInt(3));
                     v.setLabelBinding(tokens.getString(4));
                     v.setLimits(tokens.getString(7), tokens.getString(8));
                     v.setFractionDigits(0);
                     result.addChannel(v);
                  } else if (i == 7) {
                     RangedVariable v = new RangedVariable(result, tokens.getString(0), tokens.getString(5), tokens.getString(6), this.pageNumber, tokens.getString(2), tokens.getInt(3));
                     v.setLabelBinding(tokens.getString(4));
                     result.addChannel(v);
                  } else {
                     desc = "Incorrect number of arguments for scalar constant \"" + tokens.getString(0) + "\", excepted 7, 9 or 10 but got " + i;
                     this.addError(result, tokens, desc, Severity.ERROR);
                     Log.e("DefinitionParser", desc);
                  }
               } else {
                  String[] l;
                  if (tokens.getString(1).equalsIgnoreCase("bits")) {
                     // Bits constants need at least 5 tokens; token 4 is the bit spec and tokens 5
                     // onward become the option list. Example: 7 tokens give 2 options, tokens 5
                     // and 6; exactly 5 tokens give an empty list.
                     if (i >= 5) {
                        l = new String[i - 5];

                        for(z = 0; z < l.length; ++z) {
                           l[z] = tokens.getString(z + 5);
                        }

                        BitEnumField b = new BitEnumField(result, tokens.getString(0), this.pageNumber, tokens.getString(2), tokens.getInt(3));
                        b.setFromString(tokens.getString(4));
                        b.setOptions(l);
                        result.addChannel(b);
                     } else {
                        desc = "Incorrect number of arguments for bits constant \"" + tokens.getString(0) + "\", excepted 5 or more but got " + i;
                        this.addError(result, tokens, desc, Severity.ERROR);
                        Log.e("DefinitionParser", desc);
                     }
                  } else if (tokens.getString(1).equalsIgnoreCase("array")) {
                     if (i != 11 && i != 12) {
                        desc = "Incorrect number of arguments for array constant \"" + tokens.getString(0) + "\", excepted 11 or 12 but got " + i;
                        this.addError(result, tokens, desc, Severity.ERROR);
                        Log.e("DefinitionParser", desc);
                     } else {
                        boolean sizeMutable = true;
                        boolean savedToMsq = true;
                        // A twelfth token sets one flag: noSizeMutation makes the array fixed in
                        // size and noMsqSave keeps it out of msq saves; any other word leaves both
                        // true.
                        if (i == 12) {
                           if (tokens.getString(11).equalsIgnoreCase("noSizeMutation")) {
                              sizeMutable = false;
                           } else if (tokens.getString(11).equalsIgnoreCase("noMsqSave")) {
                              savedToMsq = false;
                           }
                        }

                        // Tokens 6 and 7 are passed as scale and translate, 2 and 3 as type and
                        // offset, 5 as units, 8 and 9 as limits, 10 as digits and 4 as the shape.
                        Table2DField t = new Table2DField(result, tokens.getString(0), tokens.getString(6), tokens.getString(7), this.pageNumber, tokens.getString(2), tokens.getInt(3));
                        t.setLabelBinding(tokens.getString(5));
                        t.setLimits(tokens.getString(8), tokens.getString(9));
                        t.setFractionDigits(tokens.getInt(10));
                        t.setFromString(tokens.getString(4));
                        t.setSizeMutable(sizeMutable);
                        t.setSavedToMsq(savedToMsq);
                        result.addChannel(t);
                     }
                  } else if (tokens.getString(0).equalsIgnoreCase("iniVersion")) {
                     this.iniVersionBuffer = new StringBuffer();

                     for(z = 1; z < tokens.size(); ++z) {
                        this.iniVersionBuffer.append(tokens.getString(z));
                     }
                  }
               }
            }
         }
      }

   }

   /**
    * The problem carries the current file and line, which are put back after an #include, so
    * problems found after an included file still point at the including file. Token 0 is stored as
    * the entry's key.
    */
   private void addError(EcuSession result, TokenList tokens, String error, Severity severity) {
      result.addObserver(
         new ParseProblem(
            severity,
            this.fileName,
            this.currentLine,
            this.lineNumber,
            tokens.getString(0),
            error
         )
      );
   }

   /**
    * Handles a PC-variable line by the type in token 1, ignoring case: scalar and bits become
    * virtual fields registered with addTable, string becomes a LabeledValue registered with
    * addCurve. Lines of any other type are ignored without a message.
    */
   private void parsePcVariable(EcuSession result, TokenList tokens) {
      int i = tokens.size();
      String type = tokens.getString(1).toLowerCase(Locale.ENGLISH);
      if (type.equals("scalar")) {
         String name;
         switch(i) {
         // A scalar PC variable needs exactly 9 tokens; the name, units (token 3), limits (tokens
         // 6 and 7) and digits (token 8) are set on the new ScalarVirtualField.
         case 9:
            name = tokens.getString(0);
            String dataType = tokens.getString(2);
            String units = tokens.getString(3);
            String scale = tokens.getString(4);
            String translate = tokens.getString(5);
            String low = tokens.getString(6);
            String high = tokens.getString(7);
            int digits = tokens.getInt(8);
            ScalarVirtualField v = new ScalarVirtualField(result, name);
            v.setUnits(units);
            v.setRange(low, high);
            v.setPrecision(digits);
            result.addTable(v);
            break;
         default:
            String desc = "Incorrect number of arguments for PC constant \"" + tokens.getString(0) + "\", expected 7, 8 but got " + i;
            this.addError(result, tokens, desc, Severity.ERROR);
            Log.e("DefinitionParser", desc);
         }
      } else if (type.equals("string")) {
         // A string variable needs exactly 4 tokens, and its size is token 3 read as an int.
         if (i == 4) {
            String name = tokens.getString(0);
            int size = tokens.getInt(3);
            result.addCurve(new LabeledValue(name, size));
         } else {
            String desc = "Incorrect number of arguments for bits PCStringVariable \"" + tokens.getString(0) + "\", excepted 4 but got " + i;
            this.addError(result, tokens, desc, Severity.ERROR);
            Log.e("DefinitionParser", desc);
         }
      } else if (type.equals("bits")) {
         String[] l;
         // PC bits lines have no offset token, so options start at token 4 rather than 5. Example:
         // 6 tokens give the 2 options in tokens 4 and 5, and token 3 is the bit spec.
         if (i >= 5) {
            l = new String[i - 4];

            for(int z = 0; z < l.length; ++z) {
               l[z] = tokens.getString(z + 4);
            }

            String name = tokens.getString(0);
            String long_name = tokens.getString(2);
            String name_root = tokens.getString(3);
            VirtualEnumField v = new VirtualEnumField(name);
            v.setFromString(tokens.getString(3));
            v.setOptions(l);
            result.addTable(v);
         } else {
            String desc = "Incorrect number of arguments for bits PCVariable constant \"" + tokens.getString(0) + "\", excepted 5 or more but got " + i;
            this.addError(result, tokens, desc, Severity.ERROR);
            Log.e("DefinitionParser", desc);
         }
      }

   }

   /**
    * Turns a line of the user-defined section into dialog content on the DialogLoader. Each line
    * type accepts only the token counts listed and ignores others without a message; unknown line
    * types are ignored too.
    */
   private void parseUiLine(EcuSession result, TokenList tokens) {
      String lineType = tokens.getString(0).toLowerCase(Locale.ENGLISH);
      if (lineType.equals("dialog")) {
         // A dialog line begins a new panel; the four-token form also passes token 3 through
         // beginPanelWithFooter.
         if (tokens.size() == 2) {
            this.menuList.beginPanel(tokens.getString(1), null);
         } else if (tokens.size() == 3) {
            this.menuList.beginPanel(tokens.getString(1), tokens.getString(2));
         } else if (tokens.size() == 4) {
            this.menuList.beginPanelWithFooter(tokens.getString(1), tokens.getString(2), tokens.getString(3));
         }
      } else if (!lineType.equals("field") && !lineType.equals("displayonlyfield")) {
         if (lineType.equals("panel")) {
            if (tokens.size() == 2) {
               this.menuList.addPanel(new DialogLink(tokens.getString(1)));
            } else if (tokens.size() == 3) {
               this.menuList.addPanel(new DialogLink(tokens.getString(1), tokens.getString(2)));
            } else if (tokens.size() == 4) {
               this.menuList.addPanel(new DialogLink(result, tokens.getString(1), tokens.getString(2), tokens.getString(3)));
            }
         } else if (lineType.equals("commandbutton")) {
            if (tokens.size() == 3) {
               this.menuList.addPanel(new CloseButton(result, tokens.getString(1), tokens.getString(2)));
            } else if (tokens.size() == 4) {
               this.menuList.addPanel(new CloseButton(result, tokens.getString(1), tokens.getString(2), tokens.getString(3)));
            } else if (tokens.size() == 5) {
               this.menuList.addPanel(new CloseButton(result, tokens.getString(1), tokens.getString(2), tokens.getString(3), tokens.getString(4)));
            }
         } else if (lineType.equals("slider")) {
            if (tokens.size() == 4) {
               this.menuList.addPanel(new SliderPanel(result, tokens.getString(1), tokens.getString(2), tokens.getString(3)));
            } else if (tokens.size() == 5) {
               this.menuList.addPanel(new SliderPanel(result, tokens.getString(1), tokens.getString(2), tokens.getString(3), tokens.getString(4)));
            }
         } else if (lineType.equals("logfieldselector")) {
            if (tokens.size() == 6) {
               this.menuList.addPanel(new MessagePanel(tokens.getString(1), tokens.getString(2), tokens.getString(3), tokens.getString(4), tokens.getInt(5)));
            }
         } else if (lineType.equals("settingselector")) {
            if (tokens.size() == 2) {
               // The selector is kept in a field so the settingOption lines that follow it can add
               // their options.
               this.settingSelector = new ItemListPanel(tokens.getString(1));
               this.menuList.addPanel(this.settingSelector);
            }
         } else if (lineType.equals("settingoption")) {
            // A settingOption line before any settingSelector is ignored.
            if (this.settingSelector != null) {
               ConstantMap option = new ConstantMap(tokens.getString(1));

               // Remaining tokens are name/value pairs
               for(int i = 2; i < tokens.size(); i += 2) {
                  if (tokens.size() > i + 1) {
                     option.putValue(tokens.getString(i), Float.parseFloat(tokens.getString(i + 1)));
                  }
               }

               this.settingSelector.addItem(option);
            }
         } else if (lineType.equals("channelselector")) {
            if (tokens.size() == 5) {
               this.menuList.addPanel(new SelectPanel(result, tokens.getString(1), tokens.getString(2), tokens.getString(3), tokens.getString(4)));
            }
         }
      } else {
         // field and displayOnlyField build the same CheckPanel and differ only in the
         // display-only flag.
         boolean displayOnly = lineType.equals("displayonlyfield");
         if (tokens.size() == 2) {
            this.menuList.addPanel(new CheckPanel(result, tokens.getString(1), displayOnly));
         } else if (tokens.size() == 3) {
            this.menuList.addPanel(new CheckPanel(result, tokens.getString(1), tokens.getString(2), displayOnly));
         } else if (tokens.size() == 4) {
            this.menuList.addPanel(new CheckPanel(result, tokens.getString(1), tokens.getString(2), tokens.getString(3), displayOnly));
         }
      }

   }

   /**
    * Turns a line of the curve-editor section into a GraphDefinition or a change to the last one.
    * Directives before any curve line are ignored without a message, and the token count selects
    * which keys are tried.
    */
   private static void parseTableLine(EcuSession result, TokenList tokens) {
      String token = tokens.getString(0).toLowerCase(Locale.ENGLISH);
      if (tokens.size() == 2) {
         if (result.getDialogCount() > 0) {
            if (token.equals("xbins")) {
               result.getLastDialog().setXAxisName(tokens.getString(1));
            } else if (token.equals("ybins")) {
               // A two-token ybins adds a y-axis variable without a label; the three- and
               // four-token forms below add one with token 2 as its label.
               result.getLastDialog().addYAxisVariable(tokens.getString(1));
            } else if (token.equals("gauge")) {
               result.getLastDialog().addAnnotation(tokens.getString(1));
            } else if (token.equals("linelabel")) {
               result.getLastDialog().addLabel(tokens.getString(1));
            }
         }
      } else if (tokens.size() == 3) {
         if (token.equals("curve")) {
            // A curve line starts a new GraphDefinition from tokens 1 and 2; later lines change it
            // through getLastDialog.
            result.addDialog(new GraphDefinition(tokens.getString(1), tokens.getString(2), result));
         } else if (token.equals("xbins")) {
            if (result.getDialogCount() > 0) {
               result.getLastDialog().setAxisNames(tokens.getString(1), tokens.getString(2));
            }
         } else if (token.equals("ybins") && result.getDialogCount() > 0) {
            result.getLastDialog().addYAxisVariableWithLabel(tokens.getString(1), tokens.getString(2));
         }
      } else if (tokens.size() == 4) {
         // The four-token curve form ignores token 3, and since "curve" matches none of the keys
         // below, it adds only the graph.
         if (token.equals("curve")) {
            result.addDialog(new GraphDefinition(tokens.getString(1), tokens.getString(2), result));
         }

         if (result.getDialogCount() > 0) {
            if (token.equals("xaxis")) {
               // xAxis and yAxis take their range from tokens 1 and 2 and read token 3 as an int.
               result.getLastDialog().setXRange(tokens.getString(1), tokens.getString(2), tokens.getInt(3));
            } else if (token.equals("yaxis")) {
               result.getLastDialog().setYRange(tokens.getString(1), tokens.getString(2), tokens.getInt(3));
            } else if (token.equals("xbins")) {
               result.getLastDialog().setAxisNames(tokens.getString(1), tokens.getString(2));
            } else if (token.equals("ybins")) {
               result.getLastDialog().addYAxisVariableWithLabel(tokens.getString(1), tokens.getString(2));
            }
         }
      }

      int i;
      // columnLabel is checked whatever the token count, and each token after the key becomes an
      // x-axis variable in order.
      if (token.equals("columnlabel") && result.getDialogCount() > 0) {
         for(i = 1; i < tokens.size(); ++i) {
            result.getLastDialog().addXAxisVariable(tokens.getString(i));
         }
      }

   }

   /**
    * Turns a line of the port-editor section into a DialogDefinition or a change to the last one.
    * Keys reach setters whose names differ from theirs, for example outputOffset goes to
    * setDialogType and threshold to setLayout.
    */
   private static void parsePortEditorLine(EcuSession result, TokenList tokens) {
      String token = tokens.getString(0).toLowerCase(Locale.ENGLISH);
      // The portEditor line itself then reaches the key checks below and matches none of them.
      if (token.equals("porteditor")) {
         result.addSetting(new DialogDefinition(tokens.getString(1), tokens.getString(2)));
      }

      int i;
      // Any key read before the first portEditor line is ignored without a message.
      if (result.getSettingCount() > 0) {
         // enabledPorts, operators and conditionRelationship take token 1 as one value and each
         // later token as a list entry; "enabledPorts, A, b, c" sets the title A and adds entries
         // b and c.
         if (token.equals("enabledports")) {
            result.getLastSetting().setTitle(tokens.getString(1));

            for(i = 2; i < tokens.size(); ++i) {
               result.getLastSetting().addEntry(tokens.getString(i));
            }
         } else if (token.equals("outputoffset")) {
            result.getLastSetting().setDialogType(tokens.getString(1));
         } else if (token.equals("outputsize")) {
            result.getLastSetting().setLabel(tokens.getString(1));
         } else if (token.equals("operators")) {
            result.getLastSetting().setHelp(tokens.getString(1));

            for(i = 2; i < tokens.size(); ++i) {
               result.getLastSetting().addOption(tokens.getString(i));
            }
         } else if (token.equals("threshold")) {
            result.getLastSetting().setLayout(tokens.getString(1));
         } else if (token.equals("hysteresis")) {
            result.getLastSetting().setIcon(tokens.getString(1));
         } else if (token.equals("poweronvalue")) {
            result.getLastSetting().setColor(tokens.getString(1));
         } else if (token.equals("triggervalue")) {
            result.getLastSetting().setPosition(tokens.getString(1));
         } else if (token.equals("conditionrelationship")) {
            result.getLastSetting().setSize(tokens.getString(1));

            for(i = 2; i < tokens.size(); ++i) {
               result.getLastSetting().addControl(tokens.getString(i));
            }
         }
      }

   }

   // Substitutes the CAN id placeholder with a two-digit hex escape
   private static String replaceCanId(String arg) {
      // The CAN id is read from the project on every call. String.replace matches the literal text
      // \$tsCanId with no pattern rules, and toHexString gives lowercase digits, so id 5 gives
      // \x05 and id 26 gives \x1a.
      int can_id = ElleRenApplication.getProject().getMainControllerCanID();
      return can_id < 16 ? arg.replace("\\$tsCanId", "\\x0" + Integer.toHexString(can_id)) : arg.replace("\\$tsCanId", "\\x" + Integer.toHexString(can_id));
   }

   /**
    * Looks a setting up in three places and uses the first that has it: the per-file cache by bare
    * name, then the app preferences under the prefixed key, then the #set and #unset flags. A
    * setting found in none of them counts as off, and a stored preference outranks a #set line.
    */
   private boolean isSettingEnabled(String setting) {
      String key = "ecu_setting_" + setting;
      if (this.cachedFlags.containsKey(setting)) {
         return this.cachedFlags.get(setting);
      } else if (AppPreferences.contains(key)) {
         return BooleanSettings.isSettingEnabled(key);
      } else {
         return this.ecuSettingFlags.containsKey(key) ? this.ecuSettingFlags.get(key) : false;
      }
   }

   // Some symbols count as defined unless an alternative setting has been chosen
   private boolean isSymbolDefined(String symbol) {
      // INI_VERSION_2 always counts as defined. SPEED_DENSITY counts as defined unless it is off
      // and AIR_FLOW_METER or ALPHA_N is on: with only ALPHA_N set the result is false, and with
      // none of the three set it is true. IAC_GAUGE follows the same rule with PWM_GAUGE and
      // FIDLE_GAUGE. Any other symbol is defined exactly when isSettingEnabled returns true for
      // it.
      return !symbol.equals("INI_VERSION_2")
            && (!symbol.equals("SPEED_DENSITY") || !this.isSettingEnabled(symbol) && (this.isSettingEnabled("AIR_FLOW_METER") || this.isSettingEnabled("ALPHA_N")))
            && (!symbol.equals("IAC_GAUGE") || !this.isSettingEnabled(symbol) && (this.isSettingEnabled("PWM_GAUGE") || this.isSettingEnabled("FIDLE_GAUGE")))
            ? this.isSettingEnabled(symbol) : true;
   }
}
