/*
 * Holds one ECU's parsed definition and live values: primary variables decoded from a raw output
 * buffer, computed variables derived from them, and channels, tables, curves, gauges, dialogs,
 * pages and other items found by linear name search. Data enters through stageIncomingData, which
 * copies bytes into pendingBuffer under lock and wakes the RtmProcessDaemon. That thread calls
 * applyIncomingData, which re-decodes changed byte runs, refreshes dirty computed variables and
 * notifies update listeners. Buffer and page sizes must be set before variables and pages are
 * filled, since resizing replaces the arrays, and startDaemon must run before staged data is
 * processed.
 */
package com.elleren.ecu;

import android.util.Log;

import com.elleren.command2.CommandFormat;
import com.elleren.definition.ParseProblem;
import com.elleren.dialog2.Registry;
import com.elleren.logger.graph.DialogDefinition;
import com.elleren.logger.graph.GraphDefinition;
import com.elleren.logger.graph.TableDefinition;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.BitChangeNotifier;
import com.elleren.h.model.BitVariable;
import com.elleren.h.model.DataField;
import com.elleren.h.model.ElapsedTimeField;
import com.elleren.h.model.Entity;
import com.elleren.h.model.FieldOrderComparator;
import com.elleren.h.model.LabeledValue;
import com.elleren.h.model.OffsetVariable;
import com.elleren.h.model.ScaledVariable;
import com.elleren.h.model.TrackedField;
import com.elleren.h.model.ValueObserver;
import com.elleren.h.model.Variable;
import com.elleren.h.model.VirtualField;
import com.elleren.expression.Marker;
import com.elleren.gauge.Gauge;
import com.elleren.gauge.NullGauge;
import com.elleren.gauge.PlaceholderGauge;
import com.elleren.gauge.StatusGauge;
import com.elleren.profile.ProfileCatalog;
import com.elleren.project.ProjectSyncer;
import com.elleren.util.ParseUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

public class EcuSession implements Marker {
    private static final String logTag = EcuSession.class.getName();
    /**
     * Shared by every session so each instance gets a distinct sessionId, which describe()
     * reports.
     */
    private static final AtomicLong idCounter = new AtomicLong(0);
    /**
     * Pseudo-variable that findVariable returns for the name "timeNow", taking precedence over any
     * same-named primary or computed variable.
     */
    private final ElapsedTimeField timeChannel;
    private final ProfileCatalog profileCatalog;
    private final List<ParseProblem> observers;
    private final String ecuName;
    private final ProjectSyncer project;
    private final RtmProcessDaemon processDaemon;
    private final long sessionId = idCounter.getAndIncrement();
    private int status;
    private boolean initialized;
    private String displayName;
    private String packetHeader = "DTA";
    private int sampleRate = 25;
    private int errorCount = 0;
    private int retryCount = 0;
    private int pageCount;
    private int pollDelay = 50;
    private int refreshDelay = 200;
    private String seriesPrefix = "t";
    private String valueFormat = "";
    private String labelFormat = "";
    /**
     * This is the default that getBufferSize reports, but the byte arrays stay one byte long until
     * setBufferSize replaces them.
     */
    private int bufferSize = 39;
    private boolean recording = false;
    private boolean running = false;
    private int commState = 0;
    private int commTimeout = 0;
    /**
     * Set by the daemon thread while it applies pendingBuffer; stageIncomingData waits while it is
     * true so that a copy does not overlap an apply.
     */
    volatile boolean writeInProgress;
    /**
     * Monitor for the handoff between stageIncomingData and the daemon thread, and for changes to
     * runnables and updateListeners.
     */
    final Object lock;
    /**
     * Callbacks the daemon runs after each apply; add and remove go through lock, and the daemon
     * iterates them while holding it.
     */
    ArrayList<DataCallback> runnables;
    /**
     * Variables decoded from buffer positions; addBitField appends bit variables here and may
     * replace a base variable with its wrapper.
     */
    private ArrayList<OffsetVariable> primaryVariables;
    /**
     * List order is the refresh order on a full update; sortComputedVariables reorders the list
     * and renumbers each variable's int value.
     */
    private ArrayList<TrackedField> computedVariables;
    private ArrayList<FieldDefinition> fieldDefinitions;
    private ArrayList<DataField> channels;
    private ArrayList<VirtualField> tables;
    private ArrayList<LabeledValue> curves;
    private ArrayList<TableDefinition> gaugeItems;
    private ArrayList<GraphDefinition> dialogs;
    private ArrayList<String> tags;
    private ArrayList<OptionGroup> pages;
    private ArrayList<KeyValue> keyValues;
    private ArrayList<ChannelDefinition> dataPoints;
    private ArrayList<LoggerDefinition> sections;
    private ArrayList<StringPair> calibrations;
    private ArrayList<DialogDefinition> settings;
    /**
     * Bytes from the last apply; applyIncomingData compares each incoming byte against these to
     * find changed runs.
     */
    protected byte[] currentBuffer;
    /**
     * Latest staged data, written by stageIncomingData and read by the daemon thread as the input
     * to applyIncomingData.
     */
    byte[] pendingBuffer;
    /**
     * For each buffer index, the variable that decodes that byte, or null when no variable claims
     * it.
     */
    private ScaledVariable[] byteOwners;
    private ArrayList<String> extraNames;
    private byte[][] pageData;
    private byte[][] pageBackup;
    private Page[] pageStates;
    /**
     * Notified after every applyIncomingData; add and remove synchronize on lock.
     */
    private volatile ArrayList<ValueObserver> updateListeners;
    /**
     * Computed variables awaiting refresh, ordered by FieldOrderComparator; as a TreeSet it drops
     * entries the comparator treats as equal, so each is queued once.
     */
    private TreeSet<TrackedField> dirtyQueue;
    /**
     * Dependents of live entities, recorded by resolveVariable; they are added to dirtyQueue on
     * every apply whether or not their inputs changed.
     */
    private TreeSet<TrackedField> deferredVariables;
    private boolean pollingEnabled;
    private String queryCommand;
    private String ecuSignature;
    /**
     * Set by requestFullUpdate; the next applyIncomingData re-decodes every owned run and
     * refreshes all computed variables, then clears it.
     */
    private boolean fullUpdateRequested;
    private Registry controller;
    private ConditionSet listener;
    private CommandFormat logger;

    public EcuSession(String ecuName) {
        this.timeChannel = new ElapsedTimeField("__time");
        this.ecuSignature = "";
        this.queryCommand = "Q";
        this.fullUpdateRequested = false;
        this.pollingEnabled = true;
        this.lock = new Object();
        this.writeInProgress = false;
        this.profileCatalog = new ProfileCatalog();
        this.observers = new ArrayList<ParseProblem>();
        this.ecuName = ecuName;
        this.primaryVariables = new ArrayList<OffsetVariable>();
        this.computedVariables = new ArrayList<TrackedField>();
        this.fieldDefinitions = new ArrayList<FieldDefinition>();
        this.channels = new ArrayList<DataField>();
        this.tables = new ArrayList<VirtualField>();
        this.curves = new ArrayList<LabeledValue>();
        this.gaugeItems = new ArrayList<TableDefinition>();
        this.dialogs = new ArrayList<GraphDefinition>();
        this.tags = new ArrayList<String>();
        this.pages = new ArrayList<OptionGroup>();
        this.keyValues = new ArrayList<KeyValue>();
        this.dataPoints = new ArrayList<ChannelDefinition>();
        this.sections = new ArrayList<LoggerDefinition>();
        this.calibrations = new ArrayList<StringPair>();
        this.settings = new ArrayList<DialogDefinition>();
        this.currentBuffer = new byte[1];
        this.pendingBuffer = new byte[1];
        this.byteOwners = new ScaledVariable[1];
        this.extraNames = new ArrayList<String>();
        this.pageData = new byte[1][1];
        this.pageBackup = new byte[1][1];
        this.pageStates = new Page[1];
        this.updateListeners = new ArrayList<ValueObserver>();
        this.dirtyQueue = new TreeSet<TrackedField>(new FieldOrderComparator());
        this.deferredVariables = new TreeSet<TrackedField>(new FieldOrderComparator());
        this.runnables = new ArrayList<DataCallback>();
        (this.logger = new CommandFormat()).parse("R");
        // Both helpers receive this session before its constructor returns; the daemon thread is
        // created here but only runs after startDaemon.
        this.project = new ProjectSyncer(this, ecuName);
        this.processDaemon = new RtmProcessDaemon(this);
    }

    public final ProfileCatalog getProfileCatalog() {
        return profileCatalog;
    }

    public final String getEcuName() {
        return ecuName;
    }

    public final String describe() {
        return EcuSession.class.getName() + " Id: " + this.sessionId;
    }

    /**
     * Starts only from the NEW state, so repeated calls do nothing and a thread that has finished
     * is not restarted.
     */
    public final void startDaemon() {
        if (processDaemon.getState() == Thread.State.NEW) {
            processDaemon.start();
        }
    }

    /**
     * Clears the daemon's loop flag and interrupts it; a wait in progress throws, and the thread
     * logs the exception and leaves its loop.
     */
    public final void stopDaemon() {
        if (processDaemon != null) {
            processDaemon.requestStop();
        }
    }

    public final void setPacketHeader(String pckHdr) {
        packetHeader = pckHdr;
    }

    public final String getPacketHeader() {
        return packetHeader;
    }

    public final void setDisplayName(String helpTx) {
        displayName = helpTx;
    }

    public final String getDisplayName() {
        return displayName;
    }

    /**
     * Searches primary variables, then computed variables, and keeps the last hit, so a computed
     * variable shadows a primary one of the same name. "timeNow" always yields timeChannel, and no
     * match yields null.
     */
    public final Variable findVariable(String search) {
        Variable found = null;
        int p;
        for (p = 0; p < primaryVariables.size(); ++p) {
            if (primaryVariables.get(p).name.equals(search)) {
                found = primaryVariables.get(p);
                break;
            }
        }
        for (p = 0; p < computedVariables.size(); ++p) {
            if (computedVariables.get(p).name.equals(search)) {
                found = computedVariables.get(p);
                break;
            }
        }
        if (search.equals("timeNow")) {
            found = timeChannel;
        }
        return found;
    }

    /**
     * Returns the first table whose name is exactly equal, or null; findCurve and findChannel
     * follow the same pattern, with findCurve matching on the label.
     */
    public final VirtualField findTable(String term) {
        VirtualField found = null;
        for (int t = 0; t < tables.size(); t++) {
            if (tables.get(t).name.equals(term)) {
                found = tables.get(t);
                break;
            }
        }
        return found;
    }

    public final LabeledValue findCurve(String id) {
        LabeledValue found = null;
        for (int c = 0; c < curves.size(); c++) {
            if (curves.get(c).getLabel().equals(id)) {
                found = curves.get(c);
                break;
            }
        }
        return found;
    }

    public final DataField findChannel(String id) {
        DataField found = null;
        for (int c = 0; c < channels.size(); c++) {
            if (channels.get(c).name.equals(id)) {
                found = channels.get(c);
                break;
            }
        }
        return found;
    }

    /**
     * Resolves each field definition to a variable and lays the fields out back to back in list
     * order, comparing type names without regard to case. For example, a float, a double, then an
     * int whose primary variable stores 2 bytes gives offsets 0, 4 and 12, ending at 14. A type
     * other than float, double or int keeps its existing size.
     */
    public final void assignFieldOffsets() {
        int offset = 0;
        for (FieldDefinition def : fieldDefinitions) {
            Variable target =
                    OutputVariableRegistry.INSTANCE.findVariable(def.getName(), this);
            if (target == null) {
                // A phone-sensor column (Latitude...) joins the global its monitor creates later.
                target = OutputVariableRegistry.INSTANCE.getOrCreateVariable(def.getName());
            }
            def.setVariable(target);
            if (def.getType().equalsIgnoreCase("float")) {
                def.setSize(4);
            } else if (def.getType().equalsIgnoreCase("double")) {
                def.setSize(8);
            } else if (def.getType().equalsIgnoreCase("int")) {
                // Only primary variables supply a storage size; computed or global targets take
                // 4 bytes.
                if (primaryVariables.contains(target)) {
                    def.setSize(target.getStorageSize());
                } else if (computedVariables.contains(target)) {
                    def.setSize(4);
                } else {
                    def.setSize(4);
                }
            }
            // Each offset is the running sum of the earlier sizes, so reordering or resizing any
            // definition shifts every later one.
            def.setOffset(offset);
            offset += def.getSize();
        }
    }

    public final ArrayList<FieldDefinition> getFieldDefinitions() {
        return fieldDefinitions;
    }

    /**
     * Tries the registry first, then channels, tables and curves, returning the first hit, or null
     * after logging an error. With a listener and a hit, the listener becomes a dependent of the
     * hit. If the hit is live, the listener also goes into deferredVariables, so it is refreshed
     * on every apply. The casts require the hit to be a Variable and the listener a TrackedField.
     */
    public final Entity resolveVariable(String text, Variable listener) {
        Entity found =
                OutputVariableRegistry.INSTANCE.findVariable(text, this);
        if (found == null) {
            found = findChannel(text);
        }
        if (found == null) {
            found = findTable(text);
        }
        if (found == null) {
            found = findCurve(text);
        }
        if (found == null) {
            Log.e(logTag, "getVariableForName can't find " + text);
        }
        if (listener != null && found != null) {
            if (found.isLive()) {
                deferredVariables.add((TrackedField) listener);
            }
            ((Variable) found).addDependent((TrackedField) listener);
        }
        return found;
    }

    /**
     * Queued variables are refreshed by the next applyIncomingData that is not a full update.
     */
    public final void enqueueVariables(List<TrackedField> list) {
        dirtyQueue.addAll(list);
    }

    /**
     * Reuses a variable already found under the name, otherwise builds one, and appends it either
     * way, returning its list index from before the append. Each byte from position through
     * position + size - 1 that fits in byteOwners is claimed: with position 10, size 2 and a
     * 39-byte buffer, indexes 10 and 11 point to it. Bytes past the buffer are skipped silently,
     * and setBufferSize must come first because it discards all claims.
     */
    public final int addPrimaryVariable(
            String varName,
            String label,
            int position,
            String type,
            String scale,
            String translate) {
        int index = primaryVariables.size();
        ScaledVariable baseVar = (ScaledVariable) findVariable(varName);
        if (baseVar == null) {
            baseVar =
                    new ScaledVariable(this, varName, label, position, type, scale, translate, index);
        }
        primaryVariables.add(baseVar);
        for (int byteOffset = 0; byteOffset < baseVar.dataType.getSize(); ++byteOffset) {
            if (byteOwners.length > baseVar.position + byteOffset) {
                byteOwners[baseVar.position + byteOffset] = baseVar;
            }
        }
        return index;
    }

    /**
     * Attaches a bit variable to the first primary variable at the same position and appends it to
     * the list, so the base must be added first; with no base, the bit variable is neither listed
     * nor attached. A plain ScaledVariable base is wrapped in a BitChangeNotifier, which replaces
     * it in the list and takes over its bytes in byteOwners.
     */
    public final void addBitField(String fieldName, String bitField, int position) {
        primaryVariables.size();
        BitVariable subVar = (BitVariable) findVariable(fieldName);
        if (subVar == null) {
            subVar = new BitVariable(this, fieldName, bitField);
        }
        subVar.position = position;
        // Attach the bit variable to the variable sharing its position, wrapping a plain one first
        for (OffsetVariable base : primaryVariables) {
            if (base.position != subVar.position) {
                continue;
            }
            if (base instanceof BitChangeNotifier) {
                ((BitChangeNotifier) base).addBitListener(subVar);
                primaryVariables.add(subVar);
                // The list was just appended to inside a for-each loop, so breaking at once avoids
                // a ConcurrentModificationException on the next iteration.
                break;
            }
            if (!(base instanceof ScaledVariable)) {
                continue;
            }
            BitChangeNotifier wrapper = new BitChangeNotifier((ScaledVariable) base);
            wrapper.addBitListener(subVar);
            primaryVariables.set(primaryVariables.indexOf(base), wrapper);
            primaryVariables.add(subVar);
            for (int j = 0; j < wrapper.dataType.getSize(); ++j) {
                if (byteOwners.length > subVar.position + j) {
                    byteOwners[subVar.position + j] = wrapper;
                }
            }
            break;
        }
    }

    /**
     * Looks up an existing variable by the expression argument, otherwise builds one with the
     * current list size as its index; the result is appended even when it already existed.
     */
    public final void addComputedVariable(String expression, String id) {
        int index = computedVariables.size();
        TrackedField exprVar = (TrackedField) findVariable(expression);
        if (exprVar == null) {
            exprVar = new TrackedField(this, expression, id, index);
        }
        computedVariables.add(exprVar);
    }

    /**
     * An existing definition with the same name is reused but still appended, so the same object
     * can appear twice and be visited twice by assignFieldOffsets.
     */
    public final void addFieldDefinition(
            String name, String expression, String type, String units) {
        FieldDefinition field = null;
        for (FieldDefinition fd : fieldDefinitions) {
            if (fd.getName().equals(name)) {
                field = fd;
                break;
            }
        }
        if (field == null) {
            field = new FieldDefinition(name, expression, type, units, this);
        }
        fieldDefinitions.add(field);
    }

    /**
     * Records the channel's list index in its int value before appending; addTable does the same
     * for tables.
     */
    public final void addChannel(DataField line) {
        line.setIntValue(channels.size());
        channels.add(line);
    }

    public final void addTable(VirtualField table) {
        table.setIntValue(tables.size());
        tables.add(table);
    }

    public final void addCurve(LabeledValue model) {
        curves.add(model);
    }

    public final void setController(Registry ctrl) {
        this.controller = ctrl;
    }

    public final Registry getController() {
        return controller;
    }

    public final void addObserver(ParseProblem obs) {
        observers.add(obs);
    }

    public final List<ParseProblem> getObservers() {
        return observers;
    }

    public final void setListener(ConditionSet lsn) {
        this.listener = lsn;
    }

    public final ConditionSet getListener() {
        return listener;
    }

    public final void addGauge(TableDefinition gauge) {
        gaugeItems.add(gauge);
    }

    /**
     * The text passes through ParseUtils.unescapeJava before it is stored; the value format, label
     * format, query command and signature setters do the same.
     */
    public final void setSeriesPrefix(String prefix) {
        this.seriesPrefix = ParseUtils.unescapeJava(prefix);
    }

    public final void setValueFormat(String format) {
        this.valueFormat = ParseUtils.unescapeJava(format);
    }

    public final void setLabelFormat(String format) {
        this.labelFormat = ParseUtils.unescapeJava(format);
    }

    public final void setRecording(boolean active) {
        this.recording = active;
    }

    public final boolean isRecording() {
        return recording;
    }

    public final void setRunning(boolean isRunning) {
        this.running = isRunning;
    }

    public final boolean isRunning() {
        return running;
    }

    public final int getCommState() {
        return commState;
    }

    public final void setCommState(int packetDelay) {
        this.commState = packetDelay;
    }

    public final void setCommTimeout(int maxByteCount) {
        this.commTimeout = maxByteCount;
    }

    public final void appendLog(String logText) {
        logger.parse(logText);
    }

    public final CommandFormat getLogger() {
        return logger;
    }

    /**
     * Replaces all three arrays with zeroed ones of the new size, dropping every byte ownership
     * and the last applied bytes, so the first data after this is compared against zeros.
     */
    public final void setBufferSize(int size) {
        bufferSize = size;
        currentBuffer = new byte[size];
        pendingBuffer = new byte[size];
        byteOwners = new ScaledVariable[size];
    }

    public final int getBufferSize() {
        return bufferSize;
    }

    public final int getErrorCount() {
        return errorCount;
    }

    public final int getStatus() {
        return status;
    }

    public final void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void addSection(LoggerDefinition section) {
        sections.add(section);
    }

    /**
     * Counts the OptionGroups added with addPage, not the page count set by setPageCount.
     */
    public final int countPages() {
        return pages.size();
    }

    /**
     * Returns the most recently added section, or null when there are none; the other getLast
     * methods work the same way.
     */
    public final LoggerDefinition getLastSection() {
        return sections.size() > 0 ? sections.get(sections.size() - 1) : null;
    }

    public final void addExtraName(String name) {
        extraNames.add(name);
    }

    public final int getGaugeCount() {
        return gaugeItems.size();
    }

    public final TableDefinition getLastGauge() {
        return gaugeItems.size() > 0 ? gaugeItems.get(gaugeItems.size() - 1) : null;
    }

    public final TableDefinition findGaugeByName(String gaugeName) {
        for (TableDefinition gauge : gaugeItems) {
            if (gauge.getName().equals(gaugeName)) {
                return gauge;
            }
        }
        return null;
    }

    public final TableDefinition findGaugeByLabel(String gaugeLabel) {
        for (TableDefinition gauge : gaugeItems) {
            if (gauge.getTitle().equals(gaugeLabel)) {
                return gauge;
            }
        }
        return null;
    }

    public final GraphDefinition findDialogByKey(String key) {
        for (GraphDefinition dialog : dialogs) {
            if (dialog.getName().equals(key)) {
                return dialog;
            }
        }
        return null;
    }

    public final void addDialog(GraphDefinition dialog) {
        dialogs.add(dialog);
    }

    public final int getDialogCount() {
        return dialogs.size();
    }

    public final GraphDefinition getLastDialog() {
        return dialogs.size() > 0 ? dialogs.get(dialogs.size() - 1) : null;
    }

    /**
     * Duplicates are ignored by a linear contains check, and insertion order is kept.
     */
    public final void addTag(String tag) {
        if (!tags.contains(tag)) {
            tags.add(tag);
        }
    }

    public final List<String> getTags() {
        return tags;
    }

    public final void addPage(OptionGroup page) {
        pages.add(page);
    }

    public final OptionGroup getLastPage() {
        return pages.size() > 0 ? pages.get(pages.size() - 1) : null;
    }

    public final List<OptionGroup> getPages() {
        return pages;
    }

    public final void addKeyValue(KeyValue keyValue) {
        keyValues.add(keyValue);
    }

    public final KeyValue findKeyValue(String key) {
        for (KeyValue keyValue : keyValues) {
            if (keyValue.getKey().equals(key)) {
                return keyValue;
            }
        }
        return null;
    }

    public final void addDataPoint(ChannelDefinition channel) {
        dataPoints.add(channel);
    }

    public final ChannelDefinition getLastDataPoint() {
        return dataPoints.size() > 0 ? dataPoints.get(dataPoints.size() - 1) : null;
    }

    public final void addCalibration(StringPair pair) {
        calibrations.add(pair);
    }

    public final void addSetting(DialogDefinition setting) {
        settings.add(setting);
    }

    public final int getSettingCount() {
        return settings.size();
    }

    public final DialogDefinition getLastSetting() {
        return settings.size() > 0 ? settings.get(settings.size() - 1) : null;
    }

    public final void setPollingEnabled(boolean enabled) {
        pollingEnabled = enabled;
    }

    public final boolean isPollingEnabled() {
        return pollingEnabled;
    }

    public final void setQueryCommand(String query) {
        queryCommand = ParseUtils.unescapeJava(query);
    }

    public final void setEcuSignature(String response) {
        ecuSignature = ParseUtils.unescapeJava(response);
    }

    public final void setPollDelay(int delayMs) {
        pollDelay = delayMs;
    }

    public final void setRefreshDelay(int refreshMs) {
        refreshDelay = refreshMs;
    }

    public final int getPollDelay() {
        return pollDelay;
    }

    public final byte[][] getPageData() {
        return pageData;
    }

    public final byte[][] getPageBackup() {
        return pageBackup;
    }

    public final List<DataField> getChannels() {
        return channels;
    }

    public final List<OffsetVariable> getPrimaryVariables() {
        return primaryVariables;
    }

    // Falls back to a newly created gauge when no profile gauge has the name
    public final Gauge getGauge(String name) {
        for (Gauge gauge : profileCatalog.getGauges()) {
            if (gauge.getName().equals(name)) {
                return gauge;
            }
        }
        return NullGauge.getInstance(this);
    }

    /**
     * Returns the first status gauge in the profile catalog with an equal name, falling back to
     * PlaceholderGauge's instance for this session.
     */
    public final StatusGauge getStatusGauge(String name) {
        for (StatusGauge gauge : profileCatalog.getStatusGauges()) {
            if (gauge.getName().equals(name)) {
                return gauge;
            }
        }
        return PlaceholderGauge.getInstance(this);
    }

    public final DataField getTpsMinChannel() {
        return findChannel("tpsMin");
    }

    public final DataField getTpsMaxChannel() {
        return findChannel("tpsMax");
    }

    public final ProjectSyncer getProject() {
        return project;
    }

    /**
     * Copies pageBackup[index].length bytes from the live page; setPageSize for that index must
     * run first, because setPageCount leaves each row null.
     */
    public final void backupPage(int index) {
        System.arraycopy(
                pageData[index], 0, pageBackup[index], 0, pageBackup[index].length);
    }

    /**
     * Overwrites every live page with its backup, discarding edits made since each page's
     * backupPage.
     */
    public final void restorePages() {
        for (int p = 0; p < pageBackup.length; ++p) {
            System.arraycopy(
                    pageBackup[p], 0, pageData[p], 0, pageBackup[p].length);
        }
    }

    /**
     * Out-of-range offsets, including negative ones, return null instead of throwing.
     */
    public final ScaledVariable getByteOwner(int offset) {
        return (offset < 0 || offset >= byteOwners.length)
                ? null
                : byteOwners[offset];
    }

    public final void saveProject() {
        if (project != null) {
            project.onConstantChanged();
        }
    }

    public final void setInitialized() {
        initialized = true;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    // Moves each computed variable ahead of the variables it affects; gives up after 1000 passes
    public final boolean sortComputedVariables() {
        // Each pass moves at most one variable and then restarts; swapped stays true only when the
        // pass limit runs out.
        boolean swapped = true;
        int limit = 1000;
        // Copy of the starting order, restored when sorting fails.
        ArrayList<TrackedField> backup = new ArrayList<TrackedField>(computedVariables);
        for (TrackedField cv : computedVariables) {
            cv.refresh();
        }
        while (swapped && (limit-- > 0)) {
            swapped = false;
            for (TrackedField computedVariable : computedVariables) {
                if (computedVariable.getDependents().size() == 0)
                 {
                    continue;
                }
                // Despite its name, max ends up as the dependent with the lowest list index.
                TrackedField max = null;
                for (TrackedField f : computedVariable.getDependents()) {
                    if (max == null
                            || computedVariables.indexOf(max)
                                    > computedVariables.indexOf(f))
                     {
                        max = f;
                    }
                }
                // If that dependent sits earlier in the list, the variable is removed and
                // reinserted at the dependent's new index, landing just before it. With [B, A]
                // where A affects B, A is reinserted at index 0, giving [A, B], and the next pass
                // moves nothing.
                if (computedVariables.indexOf(max)
                        < computedVariables.indexOf(computedVariable)) {
                    computedVariables.remove(computedVariable);
                    computedVariables.add(
                            computedVariables.indexOf(max), computedVariable);
                    swapped = true;
                    // The list changed during iteration, so the pass stops and starts over.
                    break;
                }
            }
        }
        if (!swapped) {
            Log.d(logTag, "+-----------------------------------------------------+");
            Log.d(logTag, "Bubble sort success; computed variable order now:");
            if (backup.size() > 0) {
                // Renumbering continues from the int value of the first variable in the original
                // order, so the base number is kept.
                int index = backup.get(0).getIntValue();
                for (TrackedField cv : computedVariables) {
                    StringBuilder affected = new StringBuilder();
                    for (TrackedField dep : cv.getDependents()) {
                        affected.append(dep.getName()).append(" ");
                    }
                    Log.d(logTag, cv.getName() + " affecting " + affected.toString());
                    cv.setIntValue(index++);
                }
            }
            Log.d(logTag, "+-----------------------------------------------------+");
        } else {
            Log.d(logTag, "Bubble sort FAILED possibly due to circular references!");
            computedVariables = backup;
        }
        return !swapped;
    }

    /**
     * Replaces all page arrays and discards the previous data; each data and backup row is null
     * until setPageSize allocates it, while every Page state object is created here.
     */
    public final void setPageCount(int count) {
        pageCount = count;
        pageData = new byte[count][];
        pageBackup = new byte[count][];
        pageStates = new Page[count];
        for (int i = 0; i < count; i++) {
            pageStates[i] = new Page();
        }
    }

    public final int getPageCount() {
        return pageCount;
    }

    /**
     * Allocates zeroed data and backup rows of the given size, discarding any earlier contents of
     * that page.
     */
    public final void setPageSize(int pageIndex, int size) {
        if (pageData.length > pageIndex) {
            pageData[pageIndex] = new byte[size];
            pageBackup[pageIndex] = new byte[size];
        }
        pageStates[pageIndex].setSize(size);
    }

    public final Page[] getPageStates() {
        return pageStates;
    }

    public final void requestFullUpdate() {
        fullUpdateRequested = true;
    }

    public final void addDataCallback(DataCallback r) {
        synchronized (lock) {
            runnables.add(r);
        }
    }

    public final void removeDataCallback(DataCallback r) {
        synchronized (lock) {
            runnables.remove(r);
        }
    }

    /**
     * Waits in 500 ms slices while the daemon is applying, and abandons the data if interrupted.
     * Exactly pendingBuffer.length bytes are copied, so data shorter than the buffer makes
     * System.arraycopy throw. notifyAll then wakes the daemon, which is waiting on lock.
     */
    public final void stageIncomingData(byte[] data) {
        synchronized (lock) {
            while (writeInProgress) {
                try {
                    lock.wait(500);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                    return;
                }
            }
            System.arraycopy(data, 0, pendingBuffer, 0, pendingBuffer.length);
            lock.notifyAll();
        }
    }

    /**
     * Walks the buffer and groups consecutive bytes by owner. When the owner changes, the finished
     * run's variable re-decodes from incoming if any of its bytes changed or a full update is
     * pending. With owners [A, A, B], old bytes [1, 2, 3] and new [1, 5, 3], A is re-read and B is
     * not. Unowned bytes are still copied into currentBuffer.
     */
    public final void applyIncomingData(byte[] incoming) {
        ScaledVariable byteOwner = null;
        boolean dirty = false;
        for (int i = 0; i < currentBuffer.length; i++) {
            if (byteOwner != null && byteOwner != byteOwners[i]) {
                if (dirty || fullUpdateRequested) {
                    byteOwner.readFrom(incoming);
                }
                // The flag resets only where an owned run ends, so a change in an unowned byte
                // carries into the next owned run.
                dirty = false;
            }
            byteOwner = byteOwners[i];
            if (currentBuffer[i] != incoming[i]) {
                currentBuffer[i] = incoming[i];
                dirty = true;
            }
        }
        // The last run has no following owner change, so it is handled after the loop.
        if (byteOwner != null && (dirty || fullUpdateRequested)) {
            byteOwner.readFrom(incoming);
        }
        dirtyQueue.addAll(deferredVariables);
        // A full update refreshes all computed variables in list order and leaves dirtyQueue
        // undrained until a later apply.
        if (fullUpdateRequested) {
            fullUpdateRequested = false;
            for (TrackedField cv : computedVariables) {
                cv.refresh();
            }
        } else {
            // Otherwise the queue is drained in comparator order, each refresh adding the
            // variables it affects; a variable already queued is not added twice.
            while (dirtyQueue.size() > 0) {
                TrackedField dirtyVar = dirtyQueue.first();
                dirtyQueue.remove(dirtyVar);
                List<TrackedField> affected = dirtyVar.refresh();
                if (affected != null) {
                    dirtyQueue.addAll(affected);
                }
            }
        }
        // Listeners run on the calling thread after values are updated; when called from the
        // daemon, this happens while lock is held.
        for (ValueObserver listener : updateListeners) {
            listener.onValueChanged();
        }
    }

    public final void addUpdateListener(ValueObserver listener) {
        synchronized (lock) {
            updateListeners.add(listener);
        }
    }

    public final void removeUpdateListener(ValueObserver listener) {
        synchronized (lock) {
            updateListeners.remove(listener);
        }
    }

    /**
     * Does nothing when the variable is null, such as an unresolved findVariable result.
     */
    public static void attachListener(ValueObserver listener, Variable variable) {
        if (variable != null) {
            variable.addObserver(listener);
        }
    }

    /**
     * Removes the listener from every computed and primary variable only; timeChannel and the
     * update listener list are untouched.
     */
    public final void unsubscribeVariables(ValueObserver listener) {
        for (TrackedField cv : computedVariables) {
            cv.removeObserver(listener);
        }
        for (OffsetVariable pv : primaryVariables) {
            pv.removeObserver(listener);
        }
    }
}
