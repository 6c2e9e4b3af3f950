/*
 * Builds one shared Element per circuit-element type string in a registry map when the class
 * loads, and answers lookups by type string or by group name. Each nested subclass sets a group, a
 * type equal to its map key, a label read from Android string resources and usually an icon id.
 * The static block fills the map with the commercial and embeddable flags for each entry, then
 * checks that every entry has a name, group and type. Because labels are read through TApp during
 * that block, the first use of this class must come after TApp.getTApp() can supply a context.
 */
package org.jalratec.droidtesla.electronics;

import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.jalratec.droidtesla.R;
import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.visual.Widget;

/**
 * All state is static, so every caller shares the same Element instances. Their group, type and
 * flag fields are public and mutable, so a change made through one reference is seen by every
 * later lookup.
 */
public class ElementFactory {

	/**
	 * Key and type of the conductor entry. It is the only type filed under GROUP_NO_ELECTRO, so a
	 * lookup of any other group name never returns it.
	 */
	private static final String Conductor_TYPE = "Conductor";

	/**
	 * Each type string is both the key in ALL_ELEMETS and the value its element stores in type,
	 * and Element.equals compares elements by that value. The constants are private, so outside
	 * code must pass the same literal text to make, getElement or getElementName. Matching is
	 * exact and case-sensitive: "pin" is all lower case, so "Pin" finds nothing.
	 */
	private static final String WidgetPin_TYPE = "pin";
	private static final String WidgetACCurrentSource_TYPE = "ACCurrentSource";
	private static final String WidgetDCCurrentSource_TYPE = "DCCurrentSource";
	private static final String WidgetACVoltageSource_TYPE = "ACVoltageSource";
	private static final String WidgetDCAmpermeter_TYPE = "DCAmpermeter";
	private static final String WidgetACAmpermeter_TYPE = "ACAmpermeter";
	private static final String WidgetDCVoltmeter_TYPE = "DCVoltmeter";
	private static final String WidgetACVoltmeter_TYPE = "ACVoltmeter";
	private static final String WidgetOscilloscope_TYPE = "Oscilloscope";

	/**
	 * The three voltage-source waveform types share the Sources group with the current sources and
	 * controlled sources below. Only the square and triangle variants are registered as
	 * commercial.
	 */
	private static final String WidgetDCVoltageSource_TYPE = "DCVoltageSource";
	private static final String WidgetSquareWaveVoltageSource_TYPE = "SquareWaveVoltageSource";
	private static final String WidgetTriangleWaveVoltageSource_TYPE = "TriangleWaveVoltageSource";

	/**
	 * The four controlled-source types are all registered as free and embeddable, and their
	 * classes differ only in resource ids and type string.
	 */
	private static final String WidgetVCVS_TYPE = "VCVS";
	private static final String WidgetCCCS_TYPE = "CCCS";
	private static final String WidgetVCCS_TYPE = "VCCS";
	private static final String WidgetCCVS_TYPE = "CCVS";

	/**
	 * Ground also files under Sources, but its class calls the single-flag constructor, so it is
	 * never embeddable.
	 */
	private static final String WidgetGround_TYPE = "Ground";
	private static final String WidgetDiode_TYPE = "Diode";

	private static final String WidgetLed_TYPE = "Led";
	private static final String WidgetZenerDiode_TYPE = "Zener";
	private static final String WidgetGraetz_TYPE = "Graetz";

	/**
	 * Of the transistor types, only the two JFET entries are registered as commercial. The bipolar
	 * and MOSFET entries are free.
	 */
	private static final String WidgetNPN_TYPE = "NPN";
	private static final String WidgetPNP_TYPE = "PNP";
	private static final String WidgetMosfetNDepletion_TYPE = "MOSFET_N_DEPLETION";
	private static final String WidgetMosfetPDepletion_TYPE = "MOSFET_P_DEPLETION";
	private static final String WidgetMosfetNEnhancement_TYPE = "MOSFET_N_ENHANCEMENT";
	private static final String WidgetMosfetPEnhancement_TYPE = "MOSFET_P_ENHANCEMENT";
	private static final String WidgetJFETNTransistor_TYPE = "JFET_N";
	private static final String WidgetJFETPTransistor_TYPE = "JFET_P";

	/**
	 * The "Label" key maps to ElementText. Class names and type strings often differ, and lookups
	 * go only by the string.
	 */
	private static final String WidgetLabel_TYPE = "Label";
	private static final String Junction_TYPE = "Junction";
	private static final String WidgetResistor_TYPE = "Resistor";
	private static final String WidgetPotentiometer_TYPE = "Potentiometer";
	private static final String WidgetCapacitor_TYPE = "Capacitor";
	private static final String WidgetInductor_TYPE = "Inductor";
	/**
	 * The transformer key is "TRANSF", not a spelled-out name. Likewise the op-amp uses "IdealOP",
	 * the bulb "Bulb" and the seven-segment display "SSEGDYS", so callers must use these exact
	 * strings.
	 */
	private static final String WidgetTransformer_TYPE = "TRANSF";

	private static final String WidgetOPAmplifer_TYPE = "IdealOP";
	private static final String WidgetLightBulb_TYPE = "Bulb";

	private static final String WidgetSevenSegmentDisplay_TYPE = "SSEGDYS";
	/**
	 * SPST and SPDT are the plain switches. The relay pair below is keyed "Relay" and "RelaySPDT",
	 * so the single-throw relay's key carries no SPST suffix.
	 */
	private static final String WidgetSPST_TYPE = "SPST";
	private static final String WidgetSPDT_TYPE = "SPDT";
	private static final String WidgetVCSwitch_TYPE = "VCSwitch";
	private static final String WidgetCCSwitch_TYPE = "CCSwitch";
	private static final String WidgetRelaySPST_TYPE = "Relay";
	private static final String WidgetRelaySPDT_TYPE = "RelaySPDT";

	/**
	 * In each gate family, the constant ending in _2 has a bare string with no digit, for example
	 * "ANDGATE". The constants ending in _3 to _8 append that digit, "ANDGATE3" through
	 * "ANDGATE8". The same rule holds for the OR, NAND, NOR, XNOR and XOR families.
	 */
	private static final String WidgetAND_TYPE_ANDGATE_2 = "ANDGATE";
	private static final String WidgetAND_TYPE_ANDGATE_3 = "ANDGATE3";
	private static final String WidgetAND_TYPE_ANDGATE_4 = "ANDGATE4";
	private static final String WidgetAND_TYPE_ANDGATE_5 = "ANDGATE5";
	private static final String WidgetAND_TYPE_ANDGATE_6 = "ANDGATE6";
	private static final String WidgetAND_TYPE_ANDGATE_7 = "ANDGATE7";
	private static final String WidgetAND_TYPE_ANDGATE_8 = "ANDGATE8";
	private static final String WidgetOR_TYPE_ORGATE_2 = "ORGATE";
	private static final String WidgetOR_TYPE_ORGATE_3 = "ORGATE3";
	private static final String WidgetOR_TYPE_ORGATE_4 = "ORGATE4";
	private static final String WidgetOR_TYPE_ORGATE_5 = "ORGATE5";
	private static final String WidgetOR_TYPE_ORGATE_6 = "ORGATE6";
	private static final String WidgetOR_TYPE_ORGATE_7 = "ORGATE7";
	private static final String WidgetOR_TYPE_ORGATE_8 = "ORGATE8";
	private static final String WidgetNAND_TYPE_NANDGATE_2 = "NANDGATE";
	private static final String WidgetNAND_TYPE_NANDGATE_3 = "NANDGATE3";
	private static final String WidgetNAND_TYPE_NANDGATE_4 = "NANDGATE4";
	private static final String WidgetNAND_TYPE_NANDGATE_5 = "NANDGATE5";
	private static final String WidgetNAND_TYPE_NANDGATE_6 = "NANDGATE6";
	private static final String WidgetNAND_TYPE_NANDGATE_7 = "NANDGATE7";
	private static final String WidgetNAND_TYPE_NANDGATE_8 = "NANDGATE8";
	private static final String WidgetNOR_TYPE_NORGATE_2 = "NORGATE";
	private static final String WidgetNOR_TYPE_NORGATE_3 = "NORGATE3";
	private static final String WidgetNOR_TYPE_NORGATE_4 = "NORGATE4";
	private static final String WidgetNOR_TYPE_NORGATE_5 = "NORGATE5";
	private static final String WidgetNOR_TYPE_NORGATE_6 = "NORGATE6";
	private static final String WidgetNOR_TYPE_NORGATE_7 = "NORGATE7";
	private static final String WidgetNOR_TYPE_NORGATE_8 = "NORGATE8";
	private static final String WidgetXNOR_TYPE_XNORGATE_2 = "XNORGATE";
	private static final String WidgetXNOR_TYPE_XNORGATE_3 = "XNORGATE3";
	private static final String WidgetXNOR_TYPE_XNORGATE_4 = "XNORGATE4";
	private static final String WidgetXNOR_TYPE_XNORGATE_5 = "XNORGATE5";
	private static final String WidgetXNOR_TYPE_XNORGATE_6 = "XNORGATE6";
	private static final String WidgetXNOR_TYPE_XNORGATE_7 = "XNORGATE7";
	private static final String WidgetXNOR_TYPE_XNORGATE_8 = "XNORGATE8";
	private static final String WidgetXOR_TYPE_XORGATE_2 = "XORGATE";
	private static final String WidgetXOR_TYPE_XORGATE_3 = "XORGATE3";
	private static final String WidgetXOR_TYPE_XORGATE_4 = "XORGATE4";
	private static final String WidgetXOR_TYPE_XORGATE_5 = "XORGATE5";
	private static final String WidgetXOR_TYPE_XORGATE_6 = "XORGATE6";
	private static final String WidgetXOR_TYPE_XORGATE_7 = "XORGATE7";
	private static final String WidgetXOR_TYPE_XORGATE_8 = "XORGATE8";
	private static final String WidgetNOT_TYPE = "NOT";
	/**
	 * The PRECLR strings are the keys of the classes named with an SR suffix, ElementJKFlipFlopSR
	 * and ElementDFlipFlopSR. The class suffix and the key suffix differ.
	 */
	private static final String WidgetJKFlipFlop_TYPE = "JKFF";
	private static final String WidgetJKFlipFlopPRECLR_TYPE = "JKFFPRECLR";
	private static final String WidgetDFlipFlop_TYPE = "DFF";
	private static final String WidgetDFlipFlopPRECLR_TYPE = "DFFPRECLR";

	/**
	 * Both the 555 and the generic IC type are filed under GROUP_CHIP, along with the four
	 * flip-flop types.
	 */
	private static final String WidgetIC555_TYPE = "IC555";

	/**
	 * Key of the generic IC entry. Its registered element also uses this same string as its
	 * display name.
	 */
	private static final String WidgetIC_TYPE = "IC";

	/**
	 * Group names. Each Element.group holds one of these, and getElements matches them by exact
	 * String.equals. The constant spelled GROUP_INSTRUEMNT holds "Instruments", and that value is
	 * what the instrument elements store.
	 */
	public static final String GROUP_NO_ELECTRO = "GROUP_NO_ELECTRO";
	public static final String GROUP_INSTRUEMNT = "Instruments";
	public static final String GROUP_SOURCES = "Sources";
	public static final String GROUP_DIODES = "Diodes";
	public static final String GROUP_TRANSISTORS = "Transistors";
	public static final String GROUP_LOGIC = "Logic";
	public static final String GROUP_SWITCH = "Switch";
	public static final String GROUP_CHIP = "Chip";
	public static final String GROUP_BASIC = "Basic";

	/**
	 * getGroups returns this very vector, not a copy. It is therefore shared by every caller, and
	 * only Vector's own synchronized methods order concurrent access to it.
	 */
	private static final Vector<ElectroGroup> ALL_GROUPS = new Vector<>();

	public static final String GROUP = "GROUP";
	public static final String INSERT_WIDGET_ID = "INSERT_WIDGET_ID";

	/**
	 * These are the values passed as each element's commercial flag. They are public, non-final
	 * Booleans that are unboxed when the static block builds each element, so reassigning them
	 * later changes no registered element.
	 */
	public static Boolean FREE = false;
	public static Boolean COMERCIAL = true;

	/**
	 * Both are true. The static block passes them only to constructors that accept those flags, so
	 * elements built with the single-argument constructor end up with embeddable and
	 * onlyInSubcircuit false.
	 */
	public static Boolean EMBEDDABLE = true;
	public static Boolean ONLY_IN_SUBCIRCUIT = true;

	/**
	 * This map must be declared above the static block, because static initializers run in textual
	 * order. Moved below it, the first put would throw a NullPointerException. HashMap iteration
	 * order is unspecified, which is why both getElements methods sort what they collect.
	 */
	private static final HashMap<String, Element> ALL_ELEMETS = new HashMap<>();

	/**
	 * Holder for a group descriptor. Only name is read in this class, where
	 * getElements(ElectroGroup) compares it with each Element.group.
	 */
	public static class ElectroGroup {

		public String name;

		/**
		 * These four ints are stored exactly as passed, and nothing in this class reads them.
		 */
		public int tab_name;
		public int image;
		public int tabID;
		public int listID;

		public ElectroGroup(String name, int tab_name, int image, int tabID, int listID) {
			this.name = name;
			this.tab_name = tab_name;
			this.image = image;
			this.tabID = tabID;
			this.listID = listID;
		}

	}

	/**
	 * This constructor passes only false, so the conductor is not commercial and not embeddable.
	 * Its name is a fixed literal rather than a resource lookup, and it keeps the base getIcon,
	 * which returns 0.
	 */
	public static class ElementConductor extends Element {

		public ElementConductor() {
			super(false);
			this.name = "no_name";
			this.group = GROUP_NO_ELECTRO;
			this.type = Conductor_TYPE;
		}

		/**
		 * Every subclass in this class returns null here, so make gives null for each registered
		 * type.
		 */
		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * Each subclass constructor follows the same pattern. It passes the flags up first, because
	 * Element's constructors only set flags, and then sets group, name and type. The name comes
	 * from getName(int) right away, so the label is fixed in the locale active at construction
	 * time.
	 */
	public static class ElementTWRelaySPDT extends Element {

		public ElementTWRelaySPDT(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.relay_spdt);
			this.type = WidgetRelaySPDT_TYPE;
		}

		/**
		 * Returns the drawable id for this element. Subclasses that do not override getIcon
		 * inherit the base value 0, which no generated Android resource id uses.
		 */
		@Override
		public int getIcon() {
			return R.drawable.e_icon_relay_spdt;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * Single-throw relay class, keyed "Relay". Apart from its resource ids, it is identical to the
	 * SPDT relay above.
	 */
	public static class ElementTWRelay extends Element {

		public ElementTWRelay(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.relay_spst);
			this.type = WidgetRelaySPST_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_relay_spst;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * The voltage- and current-controlled switches sit in the Switch group with the relays and
	 * plain switches. All six Switch entries are registered as commercial.
	 */
	public static class ElementVCSwitch extends Element {

		public ElementVCSwitch(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.voltage_controlled_switch);
			this.type = WidgetVCSwitch_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_voltage_controlled_switch;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	public static class ElementCCSwitch extends Element {

		public ElementCCSwitch(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.current_controlled_switch);
			this.type = WidgetCCSwitch_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_current_controlled_switch;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * The SPDT and SPST switch classes differ only in their string resource, icon and type string.
	 */
	public static class ElementSPDT extends Element {

		public ElementSPDT(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.spdt_switch);
			this.type = WidgetSPDT_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_spdt_switch;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	public static class ElementSPST extends Element {

		public ElementSPST(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SWITCH;
			this.name = getName(R.string.spst_switch);
			this.type = WidgetSPST_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_spst_switch;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * This is the only subclass with extra state, and the only one whose display name comes from
	 * an argument instead of a string resource. The registry holds a single instance with a null
	 * path and the name "IC". Because equals compares type only, two ElementIC objects with
	 * different paths compare equal.
	 */
	public static class ElementIC extends Element {

		/**
		 * Stored exactly as given. It may be null, as in the registered entry, and nothing in this
		 * class reads it.
		 */
		public String path;

		/**
		 * Passing only false makes every ElementIC non-commercial and non-embeddable, whatever the
		 * caller wants. The name is used as given, so it is not localized.
		 */
		public ElementIC(String path, String name) {
			super(false);
			this.path = path;
			this.group = GROUP_CHIP;
			this.name = name;
			this.type = WidgetIC_TYPE;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * The 555 and all four flip-flop classes do not override getIcon, so they report 0, unlike the
	 * gate and NOT classes.
	 */
	public static class ElementIC555 extends Element {
		public ElementIC555(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_CHIP;
			this.name = getName(R.string.ic_fff);
			this.type = WidgetIC555_TYPE;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * Edge-triggered flip-flop classes in the Chip group. Each differs from its PRECLR counterpart
	 * only in string resource and type string.
	 */
	public static class ElementJKFlipFlop extends Element {
		public ElementJKFlipFlop(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_CHIP;
			this.name = getName(R.string.jk_flip_flop);
			this.type = WidgetJKFlipFlop_TYPE;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * This class is registered under "JKFFPRECLR". Looking it up by "JKFFSR" or by its class name
	 * finds nothing.
	 */
	public static class ElementJKFlipFlopSR extends Element {
		public ElementJKFlipFlopSR(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_CHIP;
			this.name = getName(R.string.jk_flip_flop_set_reset);
			this.type = WidgetJKFlipFlopPRECLR_TYPE;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * The D flip-flop counterpart of the class above, registered under "DFFPRECLR".
	 */
	public static class ElementDFlipFlopSR extends Element {
		public ElementDFlipFlopSR(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_CHIP;
			this.name = getName(R.string.d_flip_flop_set_reset);
			this.type = WidgetDFlipFlopPRECLR_TYPE;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementDFlipFlop extends Element {
		public ElementDFlipFlop(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_CHIP;
			this.name = getName(R.string.d_flip_flop);
			this.type = WidgetDFlipFlop_TYPE;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * Single-input gate in the Logic group. Unlike the flip-flops, it overrides getIcon.
	 */
	public static class ElementNOT extends Element {
		public ElementNOT(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.not);
			this.type = WidgetNOT_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_not;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Each gate class differs from its siblings only in string resource, type string and icon.
	 * Adding a new size therefore needs a type constant, a class and a put in the static block. A
	 * class without a put can never be reached through make, getElement or getElementName.
	 */
	public static class ElementXNOR8 extends Element {

		public ElementXNOR8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_8);
			this.type = WidgetXNOR_TYPE_XNORGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR7 extends Element {

		public ElementXNOR7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_7);
			this.type = WidgetXNOR_TYPE_XNORGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR6 extends Element {

		public ElementXNOR6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_6);
			this.type = WidgetXNOR_TYPE_XNORGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR5 extends Element {

		public ElementXNOR5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_5);
			this.type = WidgetXNOR_TYPE_XNORGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR4 extends Element {

		public ElementXNOR4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_4);
			this.type = WidgetXNOR_TYPE_XNORGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR3 extends Element {

		public ElementXNOR3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_3);
			this.type = WidgetXNOR_TYPE_XNORGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXNOR2 extends Element {

		public ElementXNOR2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xnor_2);
			this.type = WidgetXNOR_TYPE_XNORGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xnor_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * XOR family, suffixes 8 down to 2. Every member is registered as commercial and embeddable.
	 */
	public static class ElementXOR8 extends Element {

		public ElementXOR8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_8);
			this.type = WidgetXOR_TYPE_XORGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR7 extends Element {

		public ElementXOR7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_7);
			this.type = WidgetXOR_TYPE_XORGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR6 extends Element {

		public ElementXOR6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_6);
			this.type = WidgetXOR_TYPE_XORGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR5 extends Element {

		public ElementXOR5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_5);
			this.type = WidgetXOR_TYPE_XORGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR4 extends Element {

		public ElementXOR4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_4);
			this.type = WidgetXOR_TYPE_XORGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR3 extends Element {

		public ElementXOR3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_3);
			this.type = WidgetXOR_TYPE_XORGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementXOR2 extends Element {

		public ElementXOR2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.xor_2);
			this.type = WidgetXOR_TYPE_XORGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_xor_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * NOR family. Every member is registered as commercial, like XOR, XNOR, AND and OR.
	 */
	public static class ElementNOR8 extends Element {

		public ElementNOR8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_8);
			this.type = WidgetNOR_TYPE_NORGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR7 extends Element {

		public ElementNOR7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_7);
			this.type = WidgetNOR_TYPE_NORGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR6 extends Element {

		public ElementNOR6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_6);
			this.type = WidgetNOR_TYPE_NORGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR5 extends Element {

		public ElementNOR5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_5);
			this.type = WidgetNOR_TYPE_NORGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR4 extends Element {

		public ElementNOR4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_4);
			this.type = WidgetNOR_TYPE_NORGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR3 extends Element {

		public ElementNOR3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_3);
			this.type = WidgetNOR_TYPE_NORGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNOR2 extends Element {

		public ElementNOR2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nor_2);
			this.type = WidgetNOR_TYPE_NORGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nor_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * NAND family. It is the only gate family registered with FREE, so its commercial flag is
	 * false while every other gate family's is true.
	 */
	public static class ElementNAND8 extends Element {

		public ElementNAND8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_8);
			this.type = WidgetNAND_TYPE_NANDGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND7 extends Element {

		public ElementNAND7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_7);
			this.type = WidgetNAND_TYPE_NANDGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND6 extends Element {

		public ElementNAND6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_6);
			this.type = WidgetNAND_TYPE_NANDGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND5 extends Element {

		public ElementNAND5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_5);
			this.type = WidgetNAND_TYPE_NANDGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND4 extends Element {

		public ElementNAND4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_4);
			this.type = WidgetNAND_TYPE_NANDGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND3 extends Element {

		public ElementNAND3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_3);
			this.type = WidgetNAND_TYPE_NANDGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementNAND2 extends Element {

		public ElementNAND2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.nand_2);
			this.type = WidgetNAND_TYPE_NANDGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_nand_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * OR family. The two-member class keys to "ORGATE", with no digit.
	 */
	public static class ElementOR8 extends Element {

		public ElementOR8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_8);
			this.type = WidgetOR_TYPE_ORGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR7 extends Element {

		public ElementOR7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_7);
			this.type = WidgetOR_TYPE_ORGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR6 extends Element {

		public ElementOR6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_6);
			this.type = WidgetOR_TYPE_ORGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR5 extends Element {

		public ElementOR5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_5);
			this.type = WidgetOR_TYPE_ORGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR4 extends Element {

		public ElementOR4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_4);
			this.type = WidgetOR_TYPE_ORGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR3 extends Element {

		public ElementOR3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_3);
			this.type = WidgetOR_TYPE_ORGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementOR2 extends Element {

		public ElementOR2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.or_2);
			this.type = WidgetOR_TYPE_ORGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_or_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * AND family. ElementAND2 keys to "ANDGATE", matching the bare-string rule described above for
	 * _2 constants.
	 */
	public static class ElementAND8 extends Element {

		public ElementAND8(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_8);
			this.type = WidgetAND_TYPE_ANDGATE_8;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_8;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND7 extends Element {

		public ElementAND7(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_7);
			this.type = WidgetAND_TYPE_ANDGATE_7;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_7;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND6 extends Element {

		public ElementAND6(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_6);
			this.type = WidgetAND_TYPE_ANDGATE_6;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_6;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND5 extends Element {

		public ElementAND5(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_5);
			this.type = WidgetAND_TYPE_ANDGATE_5;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_5;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND4 extends Element {

		public ElementAND4(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_4);
			this.type = WidgetAND_TYPE_ANDGATE_4;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_4;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND3 extends Element {

		public ElementAND3(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_3);
			this.type = WidgetAND_TYPE_ANDGATE_3;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_3;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	public static class ElementAND2 extends Element {

		public ElementAND2(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_LOGIC;
			this.name = getName(R.string.and_2);
			this.type = WidgetAND_TYPE_ANDGATE_2;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_and_2;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * Uses the single-flag constructor, so this display is never embeddable, even though it sits
	 * in the Basic group with embeddable parts.
	 */
	public static class ElementSevenSegmentDisplay extends Element {

		public ElementSevenSegmentDisplay(boolean commercial) {
			super(commercial);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.seven_segment_display_digital);
			this.type = WidgetSevenSegmentDisplay_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_seven_segent_display;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * The only class built through the three-flag constructor. It is registered with
	 * onlyInSubcircuit true, and every other element ends up with that flag false.
	 */
	public static class ElementPin extends Element {

		public ElementPin(boolean commercial, boolean embeddable, boolean onlyInSubcircuit) {
			super(commercial, embeddable, onlyInSubcircuit);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.pin);
			this.type = WidgetPin_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.chip_pin;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The bulb, op-amp, transformer, inductor and capacitor classes below all follow the two-flag
	 * pattern in the Basic group. They differ only in resource ids and type strings.
	 */
	public static class ElementBulb extends Element {

		public ElementBulb(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.bulb);
			this.type = WidgetLightBulb_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_bulb;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Registered under "IdealOP". The class name and the icon resource name are both spelled
	 * differently from that key.
	 */
	public static class ElementAmplifier extends Element {

		public ElementAmplifier(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.amplifier);
			this.type = WidgetOPAmplifer_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_amplifer;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Registered under "TRANSF" as commercial. It is one of two commercial two-flag elements in
	 * the Basic group, with the potentiometer.
	 */
	public static class ElementTransformer extends Element {

		public ElementTransformer(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.transformer);
			this.type = WidgetTransformer_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_transformer;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementInductor extends Element {

		public ElementInductor(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.inductor);
			this.type = WidgetInductor_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_inductor;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementCapacitor extends Element {

		public ElementCapacitor(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.capacitor);
			this.type = WidgetCapacitor_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_condenzator;
		}

		@Override
		public Widget getWidget() {
            return null;
		}
	}

	/**
	 * Keyed "Potentiometer". The W in the class name does not appear in the type string, and the
	 * entry is registered as commercial.
	 */
	public static class ElementPotentiometerW extends Element {

		public ElementPotentiometerW(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.potentiometer);
			this.type = WidgetPotentiometer_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_potenciometer;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementResistor extends Element {

		public ElementResistor(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.resistor);
			this.type = WidgetResistor_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_resistor;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Junction entry keyed by Junction_TYPE. Its label comes from R.string.junction, and its icon
	 * is the dot drawable.
	 */
	public static class ElementJunction extends Element {

		public ElementJunction(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.junction);
			this.type = Junction_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_dot;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Backs the "Label" type. Its display name comes from R.string.label, not from any text it
	 * holds, because it holds none.
	 */
	public static class ElementText extends Element {

		public ElementText(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_BASIC;
			this.name = getName(R.string.label);
			this.type = WidgetLabel_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_text;
		}

		@Override
		public Widget getWidget() {
		    return null;
		}

	}

	/**
	 * The two JFET classes are the commercial ones in the Transistors group.
	 */
	public static class ElementJFETPTransistor extends Element {

		public ElementJFETPTransistor(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.jfet_p);
			this.type = WidgetJFETPTransistor_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_jfet_p;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementJFETNTransistor extends Element {

		public ElementJFETNTransistor(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.jfet_n);
			this.type = WidgetJFETNTransistor_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_jfet_n;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The four MOSFET classes cover N and P channels in enhancement and depletion forms. All are
	 * registered as free and embeddable.
	 */
	public static class ElementMosfetPEnhancement extends Element {

		public ElementMosfetPEnhancement(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.mosfet_p_channel_enhancement);
			this.type = WidgetMosfetPEnhancement_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_mosfet_p_enhancement;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementMosfetNEnhancement extends Element {

		public ElementMosfetNEnhancement(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.mosfet_n_channel_enhancement);
			this.type = WidgetMosfetNEnhancement_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_mosfet_n_enhancement;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementMosfetPDepletion extends Element {

		public ElementMosfetPDepletion(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.mosfet_p_channel_depletion);
			this.type = WidgetMosfetPDepletion_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_mosfet_p_depletion;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementMosfetNDepletion extends Element {

		public ElementMosfetNDepletion(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.mosfet_n_channel_depletion);
			this.type = WidgetMosfetNDepletion_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_mosfet_n_depletion;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The bipolar PNP and NPN classes are free and embeddable, like the MOSFETs.
	 */
	public static class ElementPNP extends Element {

		public ElementPNP(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.pnp);
			this.type = WidgetPNP_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_pnp;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementNPN extends Element {

		public ElementNPN(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_TRANSISTORS;
			this.name = getName(R.string.npn);
			this.type = WidgetNPN_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_npn;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The bridge-rectifier class is keyed "Graetz". It is the only commercial entry in the Diodes
	 * group, which holds four types: diode, LED, Zener and Graetz.
	 */
	public static class ElementTWGraetz extends Element {

		public ElementTWGraetz(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_DIODES;
			this.name = getName(R.string.full_wave_bridge_rectifier_graetz_circuit);
			this.type = WidgetGraetz_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_full_wave_bridge_rectifier_graetz_circuit;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Keyed "Zener", not "ZenerDiode", even though the constant is named WidgetZenerDiode_TYPE.
	 */
	public static class ElementZener extends Element {

		public ElementZener(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_DIODES;
			this.name = getName(R.string.zener);
			this.type = WidgetZenerDiode_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_zener;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementLed extends Element {

		public ElementLed(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_DIODES;
			this.name = getName(R.string.led);
			this.type = WidgetLed_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_led;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementDiode extends Element {

		public ElementDiode(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_DIODES;
			this.name = getName(R.string.diode);
			this.type = WidgetDiode_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_diode;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * Takes only the commercial flag, so ground is not embeddable. It is the one Sources entry
	 * with that restriction.
	 */
	public static class ElementGround extends Element {

		public ElementGround(boolean commercial) {
			super(commercial);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.ground);
			this.type = WidgetGround_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_ground;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The triangle and square wave sources are the commercial sources. Their icon resource names
	 * are spelled as shown and must match the drawables exactly.
	 */
	public static class ElementTriangleWaveVoltageSource extends Element {

		public ElementTriangleWaveVoltageSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.triangle_wave_voltage_source);
			this.type = WidgetTriangleWaveVoltageSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_triangle_wave_voltag_esource;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementSquareWaveVoltageSource extends Element {

		public ElementSquareWaveVoltageSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.square_wave_voltage_source);
			this.type = WidgetSquareWaveVoltageSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_square_wave_voltag_esource;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The four controlled sources each pair a string resource with a matching icon resource and a
	 * short key: CCVS, VCCS, CCCS and VCVS.
	 */
	public static class ElementCCVS extends Element {

		public ElementCCVS(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.current_controlled_voltage_source);
			this.type = WidgetCCVS_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_current_controled_voltage_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementVCCS extends Element {

		public ElementVCCS(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.voltage_controlled_current_source);
			this.type = WidgetVCCS_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_voltage_controled_current_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementCCCS extends Element {

		public ElementCCCS(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.current_controlled_current_source);
			this.type = WidgetCCCS_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_current_controled_current_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementVCVS extends Element {

		public ElementVCVS(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.voltage_controlled_voltage_source);
			this.type = WidgetVCVS_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_voltage_controled_voltage_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * The DC voltage source uses the battery icon and the dc_voltage_source_battery label, while
	 * its key is "DCVoltageSource".
	 */
	public static class ElementDCVoltageSource extends Element {

		public ElementDCVoltageSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.dc_voltage_source_battery);
			this.type = WidgetDCVoltageSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_battery;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementACVoltageSource extends Element {

		public ElementACVoltageSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.ac_voltage_source);
			this.type = WidgetACVoltageSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_ac_voltage_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementACCurrentSource extends Element {

		public ElementACCurrentSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.ac_current_source);
			this.type = WidgetACCurrentSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_ac_current_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementDCCurrentSource extends Element {

		public ElementDCCurrentSource(boolean commercial, boolean embeddable) {
			super(commercial, embeddable);
			this.group = GROUP_SOURCES;
			this.name = getName(R.string.dc_current_source);
			this.type = WidgetDCCurrentSource_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_dc_current_source;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	/**
	 * All five instrument classes take only the commercial flag, so none is embeddable. The
	 * oscilloscope is the only one registered as commercial.
	 */
	public static class ElementOscilloscope extends Element {

		public ElementOscilloscope(boolean commercial) {
			super(commercial);
			this.group = GROUP_INSTRUEMNT;
			this.name = getName(R.string.oscilloscope);
			this.type = WidgetOscilloscope_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_oscilloscope;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementACVoltmeter extends Element {

		public ElementACVoltmeter(boolean commercial) {
			super(commercial);
			this.group = GROUP_INSTRUEMNT;
			this.name = getName(R.string.ac_voltmeter);
			this.type = WidgetACVoltmeter_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_ac_voltmeter;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementDCVoltmeter extends Element {

		public ElementDCVoltmeter(boolean commercial) {
			super(commercial);
			this.group = GROUP_INSTRUEMNT;
			this.name = getName(R.string.dc_voltmeter);
			this.type = WidgetDCVoltmeter_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_dc_voltmeter;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementACAmpermeter extends Element {

		public ElementACAmpermeter(boolean commercial) {
			super(commercial);
			this.group = GROUP_INSTRUEMNT;
			this.name = getName(R.string.ac_ampermeter);
			this.type = WidgetACAmpermeter_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_ac_ampermeter;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	public static class ElementDCAmpermeter extends Element {

		public ElementDCAmpermeter(boolean commercial) {
			super(commercial);
			this.group = GROUP_INSTRUEMNT;
			this.name = getName(R.string.dc_ampermeter);
			this.type = WidgetDCAmpermeter_TYPE;
		}

		@Override
		public int getIcon() {
			return R.drawable.e_icon_dc_ampermeter;
		}

		@Override
		public Widget getWidget() {
            return null;
		}

	}

	static {

		// Every put pairs a key with the element whose constructor sets that same type. If the two
		// ever differed, getElement(key) would return an element whose type names another entry,
		// and equals would then treat it as that other type. Putting a key twice silently replaces
		// the earlier element.
		ALL_ELEMETS.put(WidgetDCAmpermeter_TYPE, new ElementDCAmpermeter(FREE));
		ALL_ELEMETS.put(WidgetACAmpermeter_TYPE, new ElementACAmpermeter(FREE));
		ALL_ELEMETS.put(WidgetDCVoltmeter_TYPE, new ElementDCVoltmeter(FREE));
		ALL_ELEMETS.put(WidgetACVoltmeter_TYPE, new ElementACVoltmeter(FREE));
		// The oscilloscope is built with COMERCIAL (true). The four meters above are built with
		// FREE (false).
		ALL_ELEMETS.put(WidgetOscilloscope_TYPE, new ElementOscilloscope(COMERCIAL));

		ALL_ELEMETS.put(WidgetDCCurrentSource_TYPE, new ElementDCCurrentSource(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetACCurrentSource_TYPE, new ElementACCurrentSource(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetACVoltageSource_TYPE, new ElementACVoltageSource(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetDCVoltageSource_TYPE, new ElementDCVoltageSource(FREE,
				EMBEDDABLE));
		// Among the sources, only the square and triangle wave entries get COMERCIAL.
		ALL_ELEMETS.put(WidgetSquareWaveVoltageSource_TYPE,
				new ElementSquareWaveVoltageSource(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetTriangleWaveVoltageSource_TYPE,
				new ElementTriangleWaveVoltageSource(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetVCVS_TYPE, new ElementVCVS(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetCCCS_TYPE, new ElementCCCS(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetVCCS_TYPE, new ElementVCCS(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetCCVS_TYPE, new ElementCCVS(FREE, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetGround_TYPE, new ElementGround(FREE));
		ALL_ELEMETS.put(WidgetDiode_TYPE, new ElementDiode(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetLed_TYPE, new ElementLed(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetZenerDiode_TYPE, new ElementZener(FREE, EMBEDDABLE));
		// Graetz gets COMERCIAL. The other three diode entries get FREE.
		ALL_ELEMETS.put(WidgetGraetz_TYPE, new ElementTWGraetz(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetNPN_TYPE, new ElementNPN(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetPNP_TYPE, new ElementPNP(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetMosfetNDepletion_TYPE, new ElementMosfetNDepletion(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetMosfetPDepletion_TYPE, new ElementMosfetPDepletion(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetMosfetNEnhancement_TYPE, new ElementMosfetNEnhancement(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetMosfetPEnhancement_TYPE, new ElementMosfetPEnhancement(FREE,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetJFETNTransistor_TYPE, new ElementJFETNTransistor(COMERCIAL,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetJFETPTransistor_TYPE, new ElementJFETPTransistor(COMERCIAL,
				EMBEDDABLE));

		// The Basic-group entries. The potentiometer, transformer and seven-segment display are
		// commercial, and the display has no embeddable argument to pass.
		ALL_ELEMETS.put(WidgetLabel_TYPE, new ElementText(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(Junction_TYPE, new ElementJunction(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetResistor_TYPE, new ElementResistor(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetPotentiometer_TYPE, new ElementPotentiometerW(COMERCIAL,
				EMBEDDABLE));
		ALL_ELEMETS.put(WidgetCapacitor_TYPE, new ElementCapacitor(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetInductor_TYPE, new ElementInductor(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetTransformer_TYPE, new ElementTransformer(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOPAmplifer_TYPE, new ElementAmplifier(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetLightBulb_TYPE, new ElementBulb(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetSevenSegmentDisplay_TYPE, new ElementSevenSegmentDisplay(COMERCIAL));

		// All six Switch-group entries are commercial and embeddable.
		ALL_ELEMETS.put(WidgetSPST_TYPE, new ElementSPST(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetSPDT_TYPE, new ElementSPDT(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetVCSwitch_TYPE, new ElementVCSwitch(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetCCSwitch_TYPE, new ElementCCSwitch(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetRelaySPST_TYPE, new ElementTWRelay(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetRelaySPDT_TYPE, new ElementTWRelaySPDT(COMERCIAL, EMBEDDABLE));

		// This is the one place ONLY_IN_SUBCIRCUIT is passed, so the pin is the only element with
		// onlyInSubcircuit true.
		ALL_ELEMETS.put(WidgetPin_TYPE, new ElementPin(FREE, EMBEDDABLE, ONLY_IN_SUBCIRCUIT));

		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_2, new ElementAND2(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_3, new ElementAND3(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_4, new ElementAND4(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_5, new ElementAND5(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_6, new ElementAND6(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_7, new ElementAND7(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetAND_TYPE_ANDGATE_8, new ElementAND8(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_2, new ElementOR2(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_3, new ElementOR3(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_4, new ElementOR4(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_5, new ElementOR5(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_6, new ElementOR6(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_7, new ElementOR7(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetOR_TYPE_ORGATE_8, new ElementOR8(COMERCIAL, EMBEDDABLE));

		// The NAND entries use FREE here, unlike the other five gate families.
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_2, new ElementNAND2(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_3, new ElementNAND3(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_4, new ElementNAND4(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_5, new ElementNAND5(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_6, new ElementNAND6(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_7, new ElementNAND7(FREE, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNAND_TYPE_NANDGATE_8, new ElementNAND8(FREE, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_2, new ElementNOR2(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_3, new ElementNOR3(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_4, new ElementNOR4(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_5, new ElementNOR5(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_6, new ElementNOR6(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_7, new ElementNOR7(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetNOR_TYPE_NORGATE_8, new ElementNOR8(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_2, new ElementXNOR2(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_3, new ElementXNOR3(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_4, new ElementXNOR4(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_5, new ElementXNOR5(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_6, new ElementXNOR6(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_7, new ElementXNOR7(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXNOR_TYPE_XNORGATE_8, new ElementXNOR8(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_2, new ElementXOR2(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_3, new ElementXOR3(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_4, new ElementXOR4(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_5, new ElementXOR5(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_6, new ElementXOR6(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_7, new ElementXOR7(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetXOR_TYPE_XORGATE_8, new ElementXOR8(COMERCIAL, EMBEDDABLE));

		// The NOT gate, the flip-flops and the 555 are all commercial and embeddable.
		ALL_ELEMETS.put(WidgetNOT_TYPE, new ElementNOT(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetJKFlipFlop_TYPE, new ElementJKFlipFlop(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetJKFlipFlopPRECLR_TYPE,
				new ElementJKFlipFlopSR(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetDFlipFlop_TYPE, new ElementDFlipFlop(COMERCIAL, EMBEDDABLE));
		ALL_ELEMETS.put(WidgetDFlipFlopPRECLR_TYPE, new ElementDFlipFlopSR(COMERCIAL, EMBEDDABLE));

		ALL_ELEMETS.put(WidgetIC555_TYPE, new ElementIC555(COMERCIAL, EMBEDDABLE));

		// The registered IC has a null path, and its name is the type string "IC" itself, so
		// getElementName("IC") returns "IC" without any resource lookup.
		ALL_ELEMETS.put(WidgetIC_TYPE, new ElementIC(null, WidgetIC_TYPE));

		// Registered last. Its constructor needs no flags and sets the name "no_name".
		ALL_ELEMETS.put(Conductor_TYPE, new ElementConductor());

		// Checks every registered element after all puts are done. A RuntimeException thrown here
		// escapes the static initializer, so the first use of the class fails with
		// ExceptionInInitializerError and later uses get NoClassDefFoundError. The message appends
		// e through toString, which prints null when the name is the missing field.
		for (Element e : ALL_ELEMETS.values()) {

			if (e.name == null) {
				throw new RuntimeException("Nest debelo nevalja za elment " + e);
			}
			if (e.group == null) {
				throw new RuntimeException("Nest debelo nevalja za elment " + e);
			}
			if (e.type == null) {
				throw new RuntimeException("Nest debelo nevalja za elment " + e);
			}
		}

	}

	
	/**
	 * Base type for all registry entries. It orders elements by display name and compares them for
	 * equality by type string, so sorting and equality use different fields.
	 */
	public static abstract class Element implements Comparable<Element> {

		/**
		 * All three fields start as null. Subclass constructors must set each one, and the static
		 * block's check rejects any registered element that leaves one null. name is protected, so
		 * outside code reads it only through getName().
		 */
		public String group = null;
		protected String name = null;
		public String type = null;

		/**
		 * Set once by the constructors and never changed in this class. The fields are public and
		 * non-final, though, so outside code can change them.
		 */
		public boolean commercial;
		public boolean embeddable;
		
		public boolean onlyInSubcircuit;

		/**
		 * The other two constructors delegate here, so this is the single place that assigns all
		 * three flags.
		 */
		public Element(boolean commercial, boolean embeddable, boolean onlyInSubcircuit) {
			this.commercial = commercial;
			this.embeddable = embeddable;
			this.onlyInSubcircuit = onlyInSubcircuit;
		}
		
		/**
		 * Used by most subclasses. It always sets onlyInSubcircuit to false.
		 */
		public Element(boolean commercial, boolean embeddable) {
			this(commercial, embeddable, false);
		}
		
		/**
		 * Used by the instruments, ground, the seven-segment display, the IC and the conductor.
		 * Embeddable and onlyInSubcircuit both end up false.
		 */
		public Element(boolean commercial) {
			this(commercial, false, false);
		}

		/**
		 * Abstract, so every subclass must supply it. Each one in this class returns null.
		 */
		public abstract Widget getWidget();

		/**
		 * Returns the display label, which is what the static block's error message shows for an
		 * element.
		 */
		@Override
		public String toString() {
			return getName();
		}

		/**
		 * The instanceof test returns false for null and for non-Element objects. Otherwise only
		 * type decides, so two instances of different classes with the same type string are equal.
		 * It calls this.type.equals, so it requires this element's type to be non-null, which the
		 * static check guarantees for registered entries.
		 */
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Element)) {
				return false;
			} else {
				Element other = (Element) o;
				return this.type.equals(other.type);
			}
		}

		/**
		 * Orders by String.compareTo on the display names, which compares UTF-16 code units and is
		 * case-sensitive. For example, "Zener" sorts before "diode" because 'Z' (90) is less than
		 * 'd' (100). Both names must be non-null. The registry check ensures that for registered
		 * entries.
		 */
		public int compareTo(Element e) {
			return name.compareTo(e.name);
		}

		/**
		 * Reads the string from the application context's resources at the moment it is called.
		 * Android's Resources.getString throws NotFoundException for an unknown id rather than
		 * returning null, so a bad id fails during class initialization.
		 */
		protected String getName(int id) {
			return TApp.getTApp().getApplicationContext().getResources().getString(id);
		}

		/**
		 * Returns the label fixed at construction. Changing the device locale afterwards does not
		 * alter it.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Default icon id. Subclasses without an override return 0, which no generated Android
		 * resource id uses, so callers can test for it.
		 */
		public int getIcon() {
			return 0;
		}

	}

	/**
	 * Scans every registry value on each call and keeps those whose group equals group.name, then
	 * sorts them by display name. The Vector is new each time, but it holds the shared Element
	 * instances. A null group throws a NullPointerException, and an unmatched name gives an empty
	 * vector.
	 */
	public static Vector<Element> getElements(ElectroGroup group) {
		Vector<Element> result = new Vector<>();
		for (Element e : ALL_ELEMETS.values()) {
			if (group.name.equals(e.group)) {
				result.add(e);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Same filter and sort, but the comparison is e.group.equals(group). A null argument therefore
	 * gives an empty vector instead of an exception. For example, "Diodes" yields the four
	 * diode-group elements, sorted by label.
	 */
	public static Vector<Element> getElements(String group) {
		Vector<Element> result = new Vector<>();
		for (Element e : ALL_ELEMETS.values()) {
			if (e.group.equals(group)) {
				result.add(e);
			}
		}
		Collections.sort(result);
		return result;
	}

	/**
	 * Returns the shared vector itself, so anything a caller adds or removes is seen by every
	 * later caller.
	 */
	public static Vector<ElectroGroup> getGroups() {
		return ALL_GROUPS;
	}

	/**
	 * Looks up the type and asks that element for a widget. An unknown type makes get return null,
	 * so the chained call throws a NullPointerException. Every known type returns null, because
	 * every getWidget here does.
	 */
	public static Widget make(String widget_type) {
		return ALL_ELEMETS.get(widget_type).getWidget();
	}

	/**
	 * Returns the shared registry instance for the type, or null when the string matches no key
	 * exactly.
	 */
	public static Element getElement(String widget_type) {
		return ALL_ELEMETS.get(widget_type);
	}

	/**
	 * Returns the stored label. An unknown type throws a NullPointerException instead of returning
	 * null. For example, "IC" gives "IC" and "Zener" gives the R.string.zener text.
	 */
	public static String getElementName(String type) {
		return ALL_ELEMETS.get(type).getName();
	}

}
