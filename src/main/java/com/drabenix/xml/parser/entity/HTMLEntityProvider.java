/*
 * Supplies named HTML character entities as general entities, looked up by name. A static map,
 * filled once when the class is initialised, binds each name to a BuiltInGeneralEntity whose value
 * is the single character with the registered code. retrieve consults BuiltInEntityProvider first
 * and uses the map only when that returns null. Parameter entity requests always get null, and the
 * one shared instance is reached through getInstance.
 */
package com.drabenix.xml.parser.entity;

import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.xml.parser.Entity;

import java.util.HashMap;
import java.util.Map;

public class HTMLEntityProvider implements EntityProvider
{
// INSTANCE MANAGEMENT
    private static final HTMLEntityProvider INSTANCE = new HTMLEntityProvider();

    // ENTITY MANIPULATION
    private final static Map<CharArrayReference, Entity> ENTITIES = new HashMap<>();

    /**
     * Private, so the instance held for getInstance is the only one; it keeps no per-instance
     * state.
     */
    private HTMLEntityProvider()
    {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drabenix.xml.parser.entity.EntityProvider#isStandalone()
     */
    public boolean isStandalone()
    {
        // Returns false unconditionally, whatever entities are registered.
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.drabenix.xml.parser.entity.EntityProvider#retrieve(com.drabenix.util.CharArrayReference,
     * boolean)
     */
    public final Entity retrieve(CharArrayReference name, boolean isParameter)
    {
        Entity entity = null;

        // Parameter entities are never served, so a request with isParameter true falls through to
        // return null.
        if (!isParameter)
        {
            // The built-in provider wins for any name it resolves, so map entries such as amp, lt,
            // gt, quot and apos are reached only when it returns null for that name.
            entity = BuiltInEntityProvider.getInstance().retrieve(name, false);

            if (entity == null)
            {
                // The lookup compares the name with the CharString keys through equals and
                // hashCode; names match exactly, so "AElig" and "aelig" are separate entries.
                entity = ENTITIES.get(name);
            }
        }

        // null means neither source knows the name, or a parameter entity was requested.
        return entity;
    }

    /**
     * Returns the instance created at class initialisation, so every caller shares one provider
     * and one map.
     */
    public static HTMLEntityProvider getInstance()
    {
        return INSTANCE;
    }

    /**
     * Names must stay unique: HashMap.put replaces an existing entry, so registering a name twice
     * keeps only the later character.
     */
    private static void register(String name, int value)
    {
        // The int code is cast to char and concatenated into a one-character value, so
        // register("copy", 169) stores the character 169; a code above 65535 would keep only its
        // low 16 bits, and every code registered here is below that.
        ENTITIES.put(new CharString(name), new BuiltInGeneralEntity(name, "" + (char) value));
    }

    /**
     * Runs after ENTITIES is assigned because static initialisers execute in textual order; moving
     * this block above the map declaration would make register fail on a null map.
     */
    static
    {
        // Every name starting with a capital letter comes before the lowercase ones; the order has
        // no effect on lookup, since entries go into a HashMap.
        register("AElig", 198);
        register("Aacute", 193);
        register("Acirc", 194);
        register("Agrave", 192);
        register("Alpha", 913);
        register("Aring", 197);
        register("Atilde", 195);
        register("Auml", 196);
        register("Beta", 914);
        register("Ccedil", 199);
        register("Chi", 935);
        register("Dagger", 8225);
        register("Delta", 916);
        register("ETH", 208);
        register("Eacute", 201);
        register("Ecirc", 202);
        register("Egrave", 200);
        register("Epsilon", 917);
        register("Eta", 919);
        register("Euml", 203);
        register("Gamma", 915);
        register("Iacute", 205);
        register("Icirc", 206);
        register("Igrave", 204);
        register("Iota", 921);
        register("Iuml", 207);
        register("Kappa", 922);
        register("Lambda", 923);
        register("Mu", 924);
        register("Ntilde", 209);
        register("Nu", 925);
        register("OElig", 338);
        register("Oacute", 211);
        register("Ocirc", 212);
        register("Ograve", 210);
        register("Omega", 937);
        register("Omicron", 927);
        register("Oslash", 216);
        register("Otilde", 213);
        register("Ouml", 214);
        register("Phi", 934);
        register("Pi", 928);
        register("Prime", 8243);
        register("Psi", 936);
        register("Rho", 929);
        register("Scaron", 352);
        register("Sigma", 931);
        register("THORN", 222);
        register("Tau", 932);
        register("Theta", 920);
        register("Uacute", 218);
        register("Ucirc", 219);
        register("Ugrave", 217);
        register("Upsilon", 933);
        register("Uuml", 220);
        register("Xi", 926);
        register("Yacute", 221);
        register("Yuml", 376);
        register("Zeta", 918);
        register("aacute", 225);
        register("acirc", 226);
        register("acute", 180);
        register("aelig", 230);
        register("agrave", 224);
        register("alefsym", 8501);
        register("alpha", 945);
        register("amp", 38);
        register("and", 8743);
        register("ang", 8736);
        register("apos", 39);
        register("aring", 229);
        register("asymp", 8776);
        register("atilde", 227);
        register("auml", 228);
        register("bdquo", 8222);
        register("beta", 946);
        register("brvbar", 166);
        register("bull", 8226);
        register("cap", 8745);
        register("ccedil", 231);
        register("cedil", 184);
        register("cent", 162);
        register("chi", 967);
        register("circ", 710);
        register("clubs", 9827);
        register("cong", 8773);
        register("copy", 169);
        register("crarr", 8629);
        register("cup", 8746);
        register("curren", 164);
        register("dArr", 8659);
        register("dagger", 8224);
        register("darr", 8595);
        register("deg", 176);
        register("delta", 948);
        register("diams", 9830);
        register("divide", 247);
        register("eacute", 233);
        register("ecirc", 234);
        register("egrave", 232);
        register("empty", 8709);
        register("emsp", 8195);
        register("ensp", 8194);
        register("epsilon", 949);
        register("equiv", 8801);
        register("eta", 951);
        register("eth", 240);
        register("euml", 235);
        register("euro", 8364);
        register("exist", 8707);
        register("fnof", 402);
        register("forall", 8704);
        register("frac12", 189);
        register("frac14", 188);
        register("frac34", 190);
        register("frasl", 8260);
        register("gamma", 947);
        register("ge", 8805);
        register("gt", 62);
        register("hArr", 8660);
        register("harr", 8596);
        register("hearts", 9829);
        register("hellip", 8230);
        register("iacute", 237);
        register("icirc", 238);
        register("iexcl", 161);
        register("igrave", 236);
        register("image", 8465);
        register("infin", 8734);
        register("int", 8747);
        register("iota", 953);
        register("iquest", 191);
        register("isin", 8712);
        register("iuml", 239);
        register("kappa", 954);
        register("lArr", 8656);
        register("lambda", 955);
        register("lang", 9001);
        register("laquo", 171);
        register("larr", 8592);
        register("lceil", 8968);
        register("ldquo", 8220);
        register("le", 8804);
        register("lfloor", 8970);
        register("lowast", 8727);
        register("loz", 9674);
        register("lrm", 8206);
        register("lsaquo", 8249);
        register("lsquo", 8216);
        register("lt", 60);
        register("macr", 175);
        register("mdash", 8212);
        register("micro", 181);
        register("middot", 183);
        register("minus", 8722);
        register("mu", 956);
        register("nabla", 8711);
        register("nbsp", 160);
        register("ndash", 8211);
        register("ne", 8800);
        register("ni", 8715);
        register("not", 172);
        register("notin", 8713);
        register("nsub", 8836);
        register("ntilde", 241);
        register("nu", 957);
        register("oacute", 243);
        register("ocirc", 244);
        register("oelig", 339);
        register("ograve", 242);
        register("oline", 8254);
        register("omega", 969);
        register("omicron", 959);
        register("oplus", 8853);
        register("or", 8744);
        register("ordf", 170);
        register("ordm", 186);
        register("oslash", 248);
        register("otilde", 245);
        register("otimes", 8855);
        register("ouml", 246);
        register("para", 182);
        register("part", 8706);
        register("permil", 8240);
        register("perp", 8869);
        register("phi", 966);
        register("pi", 960);
        register("piv", 982);
        register("plusmn", 177);
        register("pound", 163);
        register("prime", 8242);
        register("prod", 8719);
        register("prop", 8733);
        register("psi", 968);
        register("quot", 34);
        register("rArr", 8658);
        register("radic", 8730);
        register("rang", 9002);
        register("raquo", 187);
        register("rarr", 8594);
        register("rceil", 8969);
        register("rdquo", 8221);
        register("real", 8476);
        register("reg", 174);
        register("rfloor", 8971);
        register("rho", 961);
        register("rlm", 8207);
        register("rsaquo", 8250);
        register("rsquo", 8217);
        register("sbquo", 8218);
        register("scaron", 353);
        register("sdot", 8901);
        register("sect", 167);
        register("shy", 173);
        register("sigma", 963);
        register("sigmaf", 962);
        register("sim", 8764);
        register("spades", 9824);
        register("sub", 8834);
        register("sube", 8838);
        register("sum", 8721);
        register("sup", 8835);
        register("sup1", 185);
        register("sup2", 178);
        register("sup3", 179);
        register("supe", 8839);
        register("szlig", 223);
        register("tau", 964);
        register("there4", 8756);
        register("theta", 952);
        register("thetasym", 977);
        register("thinsp", 8201);
        register("thorn", 254);
        register("tilde", 732);
        register("times", 215);
        register("trade", 8482);
        register("uArr", 8657);
        register("uacute", 250);
        register("uarr", 8593);
        register("ucirc", 251);
        register("ugrave", 249);
        register("uml", 168);
        register("upsih", 978);
        register("upsilon", 965);
        register("uuml", 252);
        register("weierp", 8472);
        register("xi", 958);
        register("yacute", 253);
        register("yen", 165);
        register("yuml", 255);
        register("zeta", 950);
        register("zwj", 8205);
        // After this last registration the map is not changed again, since register is private and
        // called only from this block.
        register("zwnj", 8204);
    }
}
