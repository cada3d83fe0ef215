/*
 * Robolectric tests of DefinitionParser on the demo project and on small ini files written into
 * the project folder. Each test first starts the demo session, so the app, project and preferences
 * exist. It then parses either the demo's own files or a file written just before. Problems are
 * read back from getObservers as ParseProblem entries with line, field and severity. The tests
 * check what the parser keeps, what it drops, and which #set/#if branches it takes.
 */
package com.elleren.definition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.elleren.AppPreferences;
import com.elleren.ElleRenApplication;
import com.elleren.command2.CommandDispatcher;
import com.elleren.ecu.DemoSession;
import com.elleren.ecu.EcuSession;
import com.elleren.ecu.FieldDefinition;
import com.elleren.gauge.NullGauge;
import com.elleren.h.lookup.GaugeRegistry;
import com.elleren.h.lookup.OutputVariableRegistry;
import com.elleren.h.model.BitChangeNotifier;
import com.elleren.h.model.BitEnumField;
import com.elleren.h.model.BitVariable;
import com.elleren.h.model.RangedVariable;
import com.elleren.h.model.Table2DField;
import com.elleren.h.model.TrackedField;
import com.elleren.h.model.VirtualEnumField;
import com.elleren.util.ParseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DefinitionParserTest {

	@Test
	public void demoProjectParsesDtaSensorsAndCustomIntoOneSession() throws Exception {
		EcuSession s = DemoSession.start();

		// The observers hold parse problems, so an empty list means the demo definition parsed
		// without any.
		assertTrue(s.getObservers().toString(), s.getObservers().isEmpty());
		assertEquals("1.0", s.getPacketHeader());
		assertEquals(1, s.getPageCount());
		assertEquals(64, s.getPageStates()[0].getSize());
		assertEquals(16, s.getCommState());
		assertTrue(s.findChannel("reqFuel") instanceof RangedVariable);
		assertTrue(s.findChannel("nCylinders") instanceof BitEnumField);
		Table2DField rpmBins = (Table2DField) s.findChannel("rpmBins");
		assertEquals(4, rpmBins.getWidth());
		assertEquals(1, rpmBins.getTypeMax());
		assertEquals(4, ((Table2DField) s.findChannel("veTable")).getTypeMax());
		assertTrue(s.findVariable("engine") instanceof BitChangeNotifier);
		assertTrue(s.findVariable("cranking") instanceof BitVariable);
		assertTrue(s.findVariable("rpmK") instanceof TrackedField);
		assertEquals("Engine Speed", s.getGauge("rpmGauge").getDisplayName());
		assertEquals("Phone Sensors", s.getGauge("gpsSpeedGauge").getLabel());
		// An unknown name yields a NullGauge rather than null.
		assertSame(NullGauge.class, GaugeRegistry.findGauge("noSuchGauge").getClass());
		assertEquals(2, s.getProfileCatalog().getStatusGauges().size());
		assertEquals("[]", s.findGaugeByName("veTbl").validate().toString());
		assertEquals("[]", s.findDialogByKey("wueCurve").validate().toString());
		assertNotNull(s.getController().findDialog("engineDialog", null));
		assertEquals(6, s.getController().findCategory("Settings").getItems().size());
		assertEquals("X", s.findKeyValue("cmd_reset").getValue());

		List<String> columns = new ArrayList<String>();
		for (FieldDefinition field : s.getFieldDefinitions()) {
			columns.add(field.getValue());
		}
		// The log columns: the demo's realtime channels, followed by the two phone-sensor columns.
		assertEquals("[Time, RPM, TPS, CLT, AFR, Latitude, Longitude]", columns.toString());
		// assertSame: the Latitude column holds the registry's one shared variable, not a copy.
		assertSame(OutputVariableRegistry.INSTANCE.getOrCreateVariable("Latitude"), s.getFieldDefinitions().get(5).getVariable());
	}

	@Test
	public void badCountsUnknownSectionsAndDirectives() throws Exception {
		DemoSession.start();
		// Stored ecu_setting_ preferences override the file's #set lines: OFF stays false despite
		// "#set OFF", so "#if OFF" is skipped. CELSIUS true shows up as isRecording at 323.
		AppPreferences.putString("ecu_setting_OFF", "false");
		AppPreferences.putString("ecu_setting_CELSIUS", "true");
		// Each trailing number is that line's number in the file and the severity expected for it.
		DemoSession.writeProjectFile("rules.ini", ""
				+ "[Constants]\n"                                                   // 1
				+ "   nPages = 2\n"
				+ "   pageSize = 64\n"                                              // 3 FATAL
				+ "   pageSize = 8, 8\n"
				+ "   burnCommand = \"a\", \"b\", \"c\"\n"                           // 5 FATAL
				+ "   page = 2\n"
				+ "   short = scalar, U08, 0, \"\", 1.0, 0.0, 0\n"                  // 7 ERROR
				+ "   flags = bits, U08, 1\n"                                       // 8 ERROR
				+ "   arr = array, U08, 1, [2], \"\", 1, 0, 0, 9\n"                  // 9 ERROR
				+ "   many = scalar, U08, 2, \"\", 1, 0, 0, 9, 0, 5\n"               // 10 WARNING
				+ "[Elsewhere]\n"
				+ "   ghost = scalar, U08, 3, \"\", 1, 0, 0, 9, 0\n"
				+ "[Constants]\n"
				+ "#set OFF\n"
				+ "#set ON\n"
				+ "#if ON\n"
				+ "   onIf = scalar, U08, 4, \"\", 1, 0\n"
				+ "#else\n"
				+ "   onElse = scalar, U08, 4, \"\", 1, 0\n"
				+ "#endif\n"
				+ "#if OFF\n"
				+ "   offIf = scalar, U08, 5, \"\", 1, 0\n"
				+ "#elif ON\n"
				+ "   offElif = scalar, U08, 5, \"\", 1, 0\n"
				+ "#endif\n"
				+ "#if NEVER\n"
				+ "#if ON\n"
				+ "   nested = scalar, U08, 6, \"\", 1, 0\n"
				+ "#else\n"
				+ "   nestedElse = scalar, U08, 6, \"\", 1, 0\n"
				+ "#endif\n"
				+ "#endif\n"
				+ "#include \"rules_inc.ini\"\n"
				+ "   afterInclude = scalar, U08, 8, \"\", 1, 0\n"
				+ "[SettingContextHelp]\n"
				+ "   help = \"a\", \"b\"\n"                                         // 36 ERROR
				+ "[TurboBaud]\n"
				+ "   turboBaudSpeed = 1, 2\n");                                    // 38 ERROR
		// The included file's [Constants] entry joins the current page. Its trailing [Datastreams]
		// header adds no entries.
		DemoSession.writeProjectFile("rules_inc.ini", "[Constants]\nincluded = scalar, U08, 7, \"\", 1, 0\n[Datastreams]\n");

		EcuSession s = new DefinitionParser().parse("rules.ini", "rules", null);

		List<String> problems = new ArrayList<String>();
		for (ParseProblem problem : s.getObservers()) {
			// Severity is pulled from toString by the mSeverity=… field, turning each problem into
			// "line field SEVERITY".
			problems.add(problem.getLineNo() + " " + problem.getField() + " " + problem.toString().replaceAll(".*mSeverity=(\\w+).*", "$1"));
		}
		// Only WARNING entries are still kept ("many" is found at 314). ERROR entries are dropped
		// at 317, and FATAL lines are ignored while parsing goes on.
		assertEquals("[3 pageSize FATAL, 5 burnCommand FATAL, 7 short ERROR, 8 flags ERROR, 9 arr ERROR,"
				+ " 10 many WARNING, 36 help ERROR, 38 turboBaudSpeed ERROR]", problems.toString());
		// Page index 1 is sized by the later "8, 8" line, and "page = 2" puts the following
		// entries on page index 1.
		assertEquals(8, s.getPageStates()[1].getSize());
		assertEquals(1, s.findChannel("many").getPage());
		assertEquals(1, s.findChannel("included").getPage());
		assertNotNull(s.findChannel("afterInclude"));
		// "ghost" sits in an unknown section. "onElse" and "offIf" are inactive branches. Both
		// nested entries sit under "#if NEVER", so the inner "#if ON" cannot switch one back on.
		for (String name : new String[] {"short", "flags", "arr", "ghost", "onElse", "offIf", "nested", "nestedElse"}) {
			assertNull(name, s.findChannel(name));
		}
		assertNotNull(s.findChannel("onIf"));
		assertNotNull(s.findChannel("offElif"));
		// Tags are listed in order of first mention.
		assertEquals("[ON, OFF, NEVER]", s.getTags().toString());
		assertTrue(s.isRecording());
	}

	@Test
	public void oneBurnCommandForAllPagesGetsTheCanId() throws Exception {
		DemoSession.start();
		ElleRenApplication.getProject().setMainControllerCanID(5);
		// The Java escape puts "b\$tsCanId" in the file. The single command serves both pages, so
		// page 1's command is 0x62 ('b') followed by the CAN id 05.
		DemoSession.writeProjectFile("can.ini", "[Constants]\n   nPages = 2\n   pageSize = 8, 8\n   burnCommand = \"b\\$tsCanId\"\n");

		EcuSession s = new DefinitionParser().parse("can.ini", "can", null);

		assertEquals("62 05", ParseUtils.bytesToHex(CommandDispatcher.readRaw(s, 1)));
	}

	@Test
	public void pcBitsVariableReadsItsOptionPlusFirstValue() throws Exception {
		DemoSession.start();
		// [2:3+1] adds 1 to the option index, so "b", index 1, reads back as 2.
		DemoSession.writeProjectFile("pc.ini", "[PcVariables]\n   mode = bits, U08, [2:3+1], \"a\", \"b\", \"c\", \"d\"\n");

		VirtualEnumField mode = (VirtualEnumField) new DefinitionParser().parse("pc.ini", "pc", null).findTable("mode");
		mode.selectOption("b");

		assertEquals(2, mode.getValue(), 0);
	}
}
