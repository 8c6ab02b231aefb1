/*
 * Builds, once when the class loads, a shared list of dial-code entries for a pinyin-sorted
 * picker, split into lettered sections by header rows whose kind is "split"; sectionIndex maps
 * each header letter to its row position in that same list. Every other entry has kind "county"
 * and is the only kind that findCountyByDialCode returns. The static block must finish before
 * defaultDialCode and defaultLocalName exist, and it fills them by matching the device locale's
 * country against the finished list. The static methods read the list or format a dial code
 * together with a number; none of them changes the list.
 */
package im.yixin.b.qiye.module.login;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CountryCodes {
    /**
     * Read through AppState.getStringRes while the class loads. It is the same string resource
     * that the China entry uses as its localName and that the static block uses as the fallback
     * defaultLocalName.
     */
    public static final String defaultLabel = AppState.getStringRes(R.string.auto_gen_stringid534);

    /**
     * One row of the picker list, either a real dial-code entry or a section header. For a header,
     * the constructor receives the section letter in all six text fields and kind "split".
     */
    static public class CountryCode extends ListItem {
        /**
         * Two-letter country code for real entries, or the section letter or "*" for headers; the
         * static block compares it case-insensitively with the locale's country.
         */
        public String isoCode;
        public String name;
        /**
         * Display name fetched from string resources for real entries; for headers it is the
         * letter, or "☆" for the first section.
         */
        public String localName;
        /**
         * Digits only, with no leading "+", for real entries; formatPhoneNumber adds the "+"
         * itself. Several entries share one value, such as "1", "7" and "44".
         */
        public String dialCode;
        public String pinyin;
        /**
         * Initials of the pinyin syllables; values repeat across entries (Angola and Anguilla both
         * use "agl"), so an abbreviation does not identify an entry.
         */
        public String abbreviation;
        /**
         * Either "county" for a real entry or "split" for a section header; the lookups and
         * getViewType compare it with exact string equality.
         */
        public String kind;

        /**
         * Gives 0 for real entries and 1 for any other kind, so that a list adapter can draw
         * section headers differently from dial-code rows.
         */
        @Override
        public int getViewType() {
            return kind.equals("county")?0:1;
        }
        public CountryCode() {
        }

        /**
         * The parameter order places dialCode before pinyin and abbreviation, while the
         * assignments run in a different order; callers must follow the parameter list.
         */
        public CountryCode(String isoCode, String name, String localName, String dialCode,  String pinyin, String abbreviation, String kind) {
            this.isoCode = isoCode;
            this.name = name;
            this.localName = localName;
            this.pinyin = pinyin;
            this.abbreviation = abbreviation;
            this.dialCode = dialCode;
            this.kind = kind;
        }

        /**
         * Shorthand for real entries: the same arguments with kind fixed to "county". Every entry
         * in the static block that is not a header uses this form.
         */
        public CountryCode(String isoCode, String name, String localName, String dialCode,  String pinyin, String abbreviation) {
            this(isoCode, name, localName, dialCode, pinyin, abbreviation, "county");
        }
    }

    /**
     * Filled only by the static block. Field initializers run in source order, so this list and
     * sectionIndex exist before the block starts adding to them.
     */
    static private List<CountryCode> countries = new ArrayList<>() ;
    /**
     * Hands out the shared list itself rather than a copy. sectionIndex holds positions in this
     * list, so any caller that inserts or removes rows shifts the entries those positions point
     * to.
     */
    static public List<CountryCode> getCountries() {
        return countries;
    }
    /**
     * Section letter to index of that letter's header row in countries. Keys exist only for the
     * sections the static block creates ("*", A–H, J–N, P, R–T and W–Z); get on "I", "O", "Q", "U"
     * or "V" returns null.
     */
    static public Map<String, Integer> sectionIndex = new HashMap<>();
    /**
     * Assigned once at the end of the static block, from the first entry whose isoCode matches the
     * locale's country, or "86" when none matches.
     */
    static public final String defaultDialCode;
    static public final String defaultLocalName;

    /**
     * Linear scan that returns the first real entry whose dialCode equals the argument exactly, so
     * list order decides shared codes. For example, "1" gives Canada (J section) ahead of the
     * United States (M section), "7" gives Russia ahead of Kazakhstan, and "44" gives the United
     * Kingdom ahead of Jersey. Returns null for null or for any code with no match, including a
     * code written with a leading "+".
     */
    static public CountryCode findCountyByDialCode(String dialCode) {
        if (dialCode == null)
            return null;

        // Dial codes are digit strings, so this upper-casing changes only letters. An input such
        // as "a" then equals the header's dialCode "A", and the kind check below keeps header rows
        // from matching.
        String tmp = dialCode.toUpperCase(Locale.getDefault());
        for (CountryCode c: countries) {
            // Because China, Hong Kong, Macau and Taiwan also appear near the top, "86", "852",
            // "853" and "886" resolve to those early rows, never to the Z-section rows.
            if (c.kind.equals("county") && tmp.equals(c.dialCode)) {
                return c;
            }
        }
        return null;
    }


    /**
     * Maps three exact dial codes to their own string resources and returns defLabel for anything
     * else, including null, since the comparisons call equals on the constant. The input must be
     * bare digits: "+852" falls through to defLabel.
     */
    static public String getRegionLabel(String dialCode, String defLabel) {
        if ("886".equals(dialCode)) {
            return AppState.getStringRes(R.string.auto_gen_stringid745);
        } else if ("852".equals(dialCode)) {
            return AppState.getStringRes(R.string.auto_gen_stringid746);
        } else if ("853".equals(dialCode)) {
            return AppState.getStringRes(R.string.auto_gen_stringid747);
        }
        return defLabel;
    }
    /**
     * Returns "" for a null or empty number. For domestic display, a number with no dial code or
     * with "86" comes back unchanged. In every other case the result is "+", then the dial code
     * ("86" when it is empty), then the digits.
     */
    static public String formatPhoneNumber(String dialCode, String phoneNumber, boolean isInternational) {
        if(TextUtils.isEmpty(phoneNumber)) return "";

        // Only domestic display skips the prefix; with isInternational set, "86" is still added,
        // so ("86", "13812345678", true) gives "+8613812345678".
        if (!isInternational && (TextUtils.isEmpty(dialCode) || "86".equals(dialCode))) {
            return phoneNumber;
        }
        // This is reached only when isInternational is true, because the branch above already
        // returned for an empty dial code in the domestic case.
        if(TextUtils.isEmpty(dialCode)) {
            dialCode = "86";
        }

        String phoneBlock = "";
        String tmp = phoneNumber;

        // Peels four-character blocks off the end of the number. Trace with "13812345678" (length
        // 11): first pass len 7, tmp2 "5678", tmp "1381234"; second pass len 3, tmp2 "1234", tmp
        // "138"; the loop stops at 3.
        int len = tmp.length();
        while (len > 4) {
            len = len-4;
            String tmp2 = tmp.substring(len);
            tmp = tmp.substring(0, len);
            len = tmp.length();
            // Blocks are joined with no separator, so phoneBlock ends up equal to the original
            // phoneNumber.
            phoneBlock = tmp2 + phoneBlock;
        }
        // Adds the leftover head of one to four characters; in the trace it is "138", giving
        // "13812345678". A number of four characters or fewer never enters the loop and is used
        // whole.
        if (len > 0) {
            phoneBlock = tmp + phoneBlock;
        }
        // With dialCode "852" and number "12345678", the result is "+85212345678" whether or not
        // isInternational is set.
        return "+"+dialCode + phoneBlock;
    }

    static {
        // First header row; sectionIndex stores its index 0 under "*". Its section is filled with
        // the Greater China entries ahead of the alphabetical sections.
        countries.add(new CountryCode("*", "*", "☆", "*", "*", "*", "split"));
        // Records the header's position right after adding it, so the index is that of the header
        // row itself, not of the first entry below it. Every section below repeats this
        // add-then-put pair.
        sectionIndex.put("*", countries.size()-1);
        // the same China entry is listed again in the Z section
        CountryCode cn = new CountryCode("CN", "China", AppState.getStringRes(R.string.auto_gen_stringid534), "86", "zhongguo", "zg");
        // Kept in a local variable so that the same object can be added again at the end of the Z
        // section; both list positions then hold one instance.
        countries.add(cn);
        // Dial code "852" is found here, at index 2, before the Z-section copy.
        countries.add(new CountryCode("HK", "Hong Kong", AppState.getStringRes(R.string.auto_gen_stringid535), "852", "zhongguoxianggangtebiexingzhengqu", "zgxgtbxzq"));
        countries.add(new CountryCode("MO", "Macau", AppState.getStringRes(R.string.auto_gen_stringid536), "853", "zhongguoaomentebiexingzhengqu", "zgamtbxzq"));
        countries.add(new CountryCode("TW", "Taiwan", AppState.getStringRes(R.string.auto_gen_stringid537), "886", "zhongguotaiwan", "zgtw"));

        // Headers carry the letter in every text field, so their isoCode never equals a two-letter
        // country code in the locale scan.
        countries.add(new CountryCode("A", "A", "A", "A", "A", "A", "split"));
        sectionIndex.put("A", countries.size()-1);

        // Entries inside each section are ordered roughly by their pinyin, not by English name or
        // ISO code; Albania is first under A because its pinyin is "aerbaniya".
        countries.add(new CountryCode("AL", "Albania", AppState.getStringRes(R.string.auto_gen_stringid538), "355", "aerbaniya", "aebny"));
        countries.add(new CountryCode("DZ", "Algeria", AppState.getStringRes(R.string.auto_gen_stringid539), "213", "aerjiliya", "aejly"));
        countries.add(new CountryCode("AF", "Afghanistan", AppState.getStringRes(R.string.auto_gen_stringid540), "93", "afuhan", "afh"));
        countries.add(new CountryCode("AR", "Argentina", AppState.getStringRes(R.string.auto_gen_stringid541), "54", "agenting", "agt"));
        countries.add(new CountryCode("AE", "United Arab Emirates", AppState.getStringRes(R.string.auto_gen_stringid542), "971", "alabolianheqiuzhangguo", "alblhqzg"));
        countries.add(new CountryCode("AW", "Aruba", AppState.getStringRes(R.string.auto_gen_stringid543), "297", "aluba", "alb"));
        countries.add(new CountryCode("OM", "Oman", AppState.getStringRes(R.string.auto_gen_stringid544), "968", "aman", "am"));
        countries.add(new CountryCode("AZ", "Azerbaijan", AppState.getStringRes(R.string.auto_gen_stringid545), "994", "asaibaijiang", "asbj"));
        countries.add(new CountryCode("EG", "Egypt", AppState.getStringRes(R.string.auto_gen_stringid546), "20", "aiji", "aj"));
        countries.add(new CountryCode("ET", "Ethiopia", AppState.getStringRes(R.string.auto_gen_stringid547), "251", "aisaiebiya", "aseby"));
        countries.add(new CountryCode("IE", "Ireland", AppState.getStringRes(R.string.auto_gen_stringid548), "353", "aierlan", "ael"));
        countries.add(new CountryCode("EE", "Estonia", AppState.getStringRes(R.string.auto_gen_stringid549), "372", "aishaniya", "asny"));
        countries.add(new CountryCode("AD", "Andorra", AppState.getStringRes(R.string.auto_gen_stringid550), "376", "andaoer", "ade"));
        countries.add(new CountryCode("AO", "Angola", AppState.getStringRes(R.string.auto_gen_stringid551), "244", "angela", "agl"));
        // Anguilla's four-digit code "1264" matches only this entry in findCountyByDialCode; a
        // bare "1" does not reach it, because Canada comes first.
        countries.add(new CountryCode("AI", "Anguilla", AppState.getStringRes(R.string.auto_gen_stringid552), "1264", "anguila", "agl"));
        countries.add(new CountryCode("AG", "Antigua and Barbuda", AppState.getStringRes(R.string.auto_gen_stringid553), "1268", "antiguahebabuda", "atghbbd"));
        countries.add(new CountryCode("AT", "Austria", AppState.getStringRes(R.string.auto_gen_stringid554), "43", "aodili", "adl"));
        countries.add(new CountryCode("AU", "Australia", AppState.getStringRes(R.string.auto_gen_stringid555), "61", "aodaliya", "adly"));

        // Section B starts at index size-1 after this add; a picker that jumps to "B" scrolls to
        // this header row.
        countries.add(new CountryCode("B", "B", "B", "B", "B", "B", "split"));
        sectionIndex.put("B", countries.size()-1);
        countries.add(new CountryCode("BB", "Barbados", AppState.getStringRes(R.string.auto_gen_stringid556), "1246", "babaduosi", "bbds"));
        countries.add(new CountryCode("PG", "Papua New Guinea", AppState.getStringRes(R.string.auto_gen_stringid557), "675", "babuyaxinjineiya", "bbyxjny"));
        countries.add(new CountryCode("BS", "Bahamas", AppState.getStringRes(R.string.auto_gen_stringid558), "1242", "bahama", "bhm"));
        countries.add(new CountryCode("PK", "Pakistan", AppState.getStringRes(R.string.auto_gen_stringid559), "92", "bajisitan", "bjst"));
        countries.add(new CountryCode("PY", "Paraguay", AppState.getStringRes(R.string.auto_gen_stringid560), "595", "balagui", "blg"));
        countries.add(new CountryCode("PS", "Palestinian Territory", AppState.getStringRes(R.string.auto_gen_stringid561), "970", "balesitanlingtu", "blstlt"));
        countries.add(new CountryCode("BH", "Bahrain", AppState.getStringRes(R.string.auto_gen_stringid562), "973", "balin", "bl"));
        countries.add(new CountryCode("PA", "Panama", AppState.getStringRes(R.string.auto_gen_stringid563), "507", "banama", "bnm"));
        countries.add(new CountryCode("BR", "Brazil", AppState.getStringRes(R.string.auto_gen_stringid564), "55", "baxi", "bx"));
        countries.add(new CountryCode("BY", "Belarus", AppState.getStringRes(R.string.auto_gen_stringid565), "375", "baieluosi", "bels"));
        countries.add(new CountryCode("BM", "Bermuda", AppState.getStringRes(R.string.auto_gen_stringid566), "1441", "baimuda", "bmd"));
        countries.add(new CountryCode("BG", "Bulgaria", AppState.getStringRes(R.string.auto_gen_stringid567), "359", "baojialiya", "bjly"));
        countries.add(new CountryCode("BJ", "Benin", AppState.getStringRes(R.string.auto_gen_stringid568), "229", "beining", "bn"));
        countries.add(new CountryCode("BE", "Belgium", AppState.getStringRes(R.string.auto_gen_stringid569), "32", "bilishi", "bls"));
        countries.add(new CountryCode("IS", "Iceland", AppState.getStringRes(R.string.auto_gen_stringid570), "354", "bingdao", "bd"));
        // Puerto Rico is listed under B because of its pinyin "boduolige", although its ISO code
        // starts with P.
        countries.add(new CountryCode("PR", "Puerto Rico", AppState.getStringRes(R.string.auto_gen_stringid571), "1787", "boduolige", "bdlg"));
        countries.add(new CountryCode("PL", "Poland", AppState.getStringRes(R.string.auto_gen_stringid572), "48", "bolan", "bl"));
        countries.add(new CountryCode("BA", "Bosnia and Herzegovina", AppState.getStringRes(R.string.auto_gen_stringid573), "387", "bosiniyaheheisaigeweinei", "bsnyhhsgwn"));
        countries.add(new CountryCode("BO", "Bolivia", AppState.getStringRes(R.string.auto_gen_stringid574), "591", "boliweiya", "blwy"));
        countries.add(new CountryCode("BZ", "Belize", AppState.getStringRes(R.string.auto_gen_stringid575), "501", "bolizi", "blz"));
        countries.add(new CountryCode("BW", "Botswana", AppState.getStringRes(R.string.auto_gen_stringid576), "267", "bociwana", "bcwn"));
        countries.add(new CountryCode("BT", "Bhutan", AppState.getStringRes(R.string.auto_gen_stringid577), "975", "budan", "bd"));
        countries.add(new CountryCode("BF", "Burkina Faso", AppState.getStringRes(R.string.auto_gen_stringid578), "226", "bujinafasuo", "bjnfs"));
        countries.add(new CountryCode("BI", "Burundi", AppState.getStringRes(R.string.auto_gen_stringid579), "257", "bulongdi", "bld"));

        countries.add(new CountryCode("C", "C", "C", "C", "C", "C", "split"));
        sectionIndex.put("C", countries.size()-1);
        // North Korea is filed under C by its pinyin "chaoxian"; section placement follows the
        // pinyin initial in every case, not the English name.
        countries.add(new CountryCode("KP", "North Korea", AppState.getStringRes(R.string.auto_gen_stringid580), "850", "chaoxian", "cx"));
        countries.add(new CountryCode("GQ", "Equatorial Guinea", AppState.getStringRes(R.string.auto_gen_stringid581), "240", "chidaojineiya", "cdjny"));

        countries.add(new CountryCode("D", "D", "D", "D", "D", "D", "split"));
        sectionIndex.put("D", countries.size()-1);
        countries.add(new CountryCode("DK", "Denmark", AppState.getStringRes(R.string.auto_gen_stringid582), "45", "danmai", "dm"));
        countries.add(new CountryCode("DE", "Germany", AppState.getStringRes(R.string.auto_gen_stringid583), "49", "deguo", "dg"));
        countries.add(new CountryCode("TL", "East Timor", AppState.getStringRes(R.string.auto_gen_stringid584), "670", "dongdiwen", "ddw"));
        countries.add(new CountryCode("TG", "Togo", AppState.getStringRes(R.string.auto_gen_stringid585), "228", "duoge", "dg"));
        countries.add(new CountryCode("DM", "Dominica", AppState.getStringRes(R.string.auto_gen_stringid586), "1767", "duominike", "dmnk"));
        countries.add(new CountryCode("DO", "Dominican Republic", AppState.getStringRes(R.string.auto_gen_stringid587), "1809", "duominijiagongheguo", "dmnjghg"));

        countries.add(new CountryCode("E", "E", "E", "E", "E", "E", "split"));
        sectionIndex.put("E", countries.size()-1);
        // Russia and Kazakhstan (H section) both use "7"; Russia's earlier position makes it the
        // result of findCountyByDialCode("7").
        countries.add(new CountryCode("RU", "Russia", AppState.getStringRes(R.string.auto_gen_stringid588), "7", "eluosi", "els"));
        countries.add(new CountryCode("EC", "Ecuador", AppState.getStringRes(R.string.auto_gen_stringid589), "593", "eguaduoer", "egde"));
        countries.add(new CountryCode("ER", "Eritrea", AppState.getStringRes(R.string.auto_gen_stringid590), "291", "eliteliya", "eltly"));

        countries.add(new CountryCode("F", "F", "F", "F", "F", "F", "split"));
        sectionIndex.put("F", countries.size()-1);
        countries.add(new CountryCode("FR", "France", AppState.getStringRes(R.string.auto_gen_stringid591), "33", "faguo", "fg"));
        countries.add(new CountryCode("FO", "Faroe Islands", AppState.getStringRes(R.string.auto_gen_stringid592), "298", "faluoqundao", "flqd"));
        countries.add(new CountryCode("PF", "French Polynesia", AppState.getStringRes(R.string.auto_gen_stringid593), "689", "fashubolinixiya", "fsblnxy"));
        countries.add(new CountryCode("GF", "French Guiana", AppState.getStringRes(R.string.auto_gen_stringid594), "594", "fashuguiyanei", "fsgyn"));
        countries.add(new CountryCode("PH", "Philippines", AppState.getStringRes(R.string.auto_gen_stringid595), "63", "feilvbin", "flb"));
        countries.add(new CountryCode("FJ", "Fiji", AppState.getStringRes(R.string.auto_gen_stringid596), "679", "feiji", "fj"));
        countries.add(new CountryCode("FI", "Finland", AppState.getStringRes(R.string.auto_gen_stringid597), "358", "fenlan", "fl"));
        countries.add(new CountryCode("CV", "Cape Verde", AppState.getStringRes(R.string.auto_gen_stringid598), "238", "fodejiao", "fdj"));
        // Section G starts immediately after F with no blank line; the add-then-put pair is the
        // same as for the other headers.
        countries.add(new CountryCode("G", "G", "G", "G", "G", "G", "split"));
        sectionIndex.put("G", countries.size()-1);
        countries.add(new CountryCode("GM", "Gambia", AppState.getStringRes(R.string.auto_gen_stringid599), "220", "gangbiya", "gby"));
        countries.add(new CountryCode("CG", "Republic Of The Congo", AppState.getStringRes(R.string.auto_gen_stringid600), "242", "gangguogongheguo", "ggghg"));
        countries.add(new CountryCode("CD", "Democratic Republic of the Congo", AppState.getStringRes(R.string.auto_gen_stringid601), "243", "gangguominzhugongheguo", "ggmzghg"));
        countries.add(new CountryCode("CO", "Colombia", AppState.getStringRes(R.string.auto_gen_stringid602), "57", "gelunbiya", "glby"));
        countries.add(new CountryCode("CR", "Costa Rica", AppState.getStringRes(R.string.auto_gen_stringid603), "506", "gesidalijia", "gsdlj"));
        countries.add(new CountryCode("GD", "Grenada", AppState.getStringRes(R.string.auto_gen_stringid604), "1473", "gelinnada", "glnd"));
        countries.add(new CountryCode("GL", "Greenland", AppState.getStringRes(R.string.auto_gen_stringid605), "299", "gelinglan", "gll"));
        countries.add(new CountryCode("GE", "Georgia", AppState.getStringRes(R.string.auto_gen_stringid606), "995", "gelujiya", "gljy"));
        countries.add(new CountryCode("CU", "Cuba", AppState.getStringRes(R.string.auto_gen_stringid607), "53", "guba", "gb"));
        countries.add(new CountryCode("GP", "Guadeloupe", AppState.getStringRes(R.string.auto_gen_stringid608), "590", "guadeluopudao", "gdlpd"));
        countries.add(new CountryCode("GU", "Guam", AppState.getStringRes(R.string.auto_gen_stringid609), "1671", "guandao", "gd"));
        countries.add(new CountryCode("GY", "Guyana", AppState.getStringRes(R.string.auto_gen_stringid610), "592", "guiyanei", "gyn"));

        countries.add(new CountryCode("H", "H", "H", "H", "H", "H", "split"));
        sectionIndex.put("H", countries.size()-1);
        // Second entry with dial code "7"; it can still become the locale default through its
        // isoCode "KZ", since that scan matches ISO codes, not dial codes.
        countries.add(new CountryCode("KZ", "Kazakhstan", AppState.getStringRes(R.string.auto_gen_stringid611), "7", "hasakesitan", "hskst"));
        countries.add(new CountryCode("HT", "Haiti", AppState.getStringRes(R.string.auto_gen_stringid612), "509", "haidi", "hd"));
        countries.add(new CountryCode("KR", "South Korea", AppState.getStringRes(R.string.auto_gen_stringid613), "82", "hanguo", "hg"));
        countries.add(new CountryCode("NL", "Netherlands", AppState.getStringRes(R.string.auto_gen_stringid614), "31", "helan", "hl"));
        countries.add(new CountryCode("AN", "Netherlands Antilles", AppState.getStringRes(R.string.auto_gen_stringid615), "599", "heshuandeliesiqundao", "hsadlsqd"));
        countries.add(new CountryCode("ME", "Montenegro", AppState.getStringRes(R.string.auto_gen_stringid616), "382", "heishan", "hs"));
        countries.add(new CountryCode("HN", "Honduras", AppState.getStringRes(R.string.auto_gen_stringid617), "504", "hongdoulasi", "hdls"));

        countries.add(new CountryCode("J", "J", "J", "J", "J", "J", "split"));
        sectionIndex.put("J", countries.size()-1);
        countries.add(new CountryCode("DJ", "Djibouti", AppState.getStringRes(R.string.auto_gen_stringid618), "253", "jibuti", "jbt"));
        countries.add(new CountryCode("KG", "Kyrgyzstan", AppState.getStringRes(R.string.auto_gen_stringid619), "996", "jierjisisitan", "jejsst"));
        countries.add(new CountryCode("GN", "Guinea", AppState.getStringRes(R.string.auto_gen_stringid620), "224", "jineiya", "jny"));
        countries.add(new CountryCode("GW", "Guinea-Bissau", AppState.getStringRes(R.string.auto_gen_stringid621), "245", "jineiyabishao", "jnybs"));
        // First entry with dial code "1" in list order, so findCountyByDialCode("1") returns
        // Canada.
        countries.add(new CountryCode("CA", "Canada", AppState.getStringRes(R.string.auto_gen_stringid622), "1", "jianada", "jnd"));
        countries.add(new CountryCode("GH", "Ghana", AppState.getStringRes(R.string.auto_gen_stringid623), "233", "jiana", "jn"));
        countries.add(new CountryCode("GA", "Gabon", AppState.getStringRes(R.string.auto_gen_stringid624), "241", "jiapeng", "jp"));
        countries.add(new CountryCode("KH", "Cambodia", AppState.getStringRes(R.string.auto_gen_stringid625), "855", "jianpuzhai", "jpz"));
        countries.add(new CountryCode("CZ", "Czech Republic", AppState.getStringRes(R.string.auto_gen_stringid626), "420", "jiekegongheguo", "jkghg"));
        countries.add(new CountryCode("ZW", "Zimbabwe", AppState.getStringRes(R.string.auto_gen_stringid627), "263", "jinbabuwei", "jbbw"));

        countries.add(new CountryCode("K", "K", "K", "K", "K", "K", "split"));
        sectionIndex.put("K", countries.size()-1);
        countries.add(new CountryCode("CM", "Cameroon", AppState.getStringRes(R.string.auto_gen_stringid628), "237", "kamailong", "kml"));
        countries.add(new CountryCode("QA", "Qatar", AppState.getStringRes(R.string.auto_gen_stringid629), "974", "kataer", "kte"));
        countries.add(new CountryCode("KY", "Cayman Islands", AppState.getStringRes(R.string.auto_gen_stringid630), "1345", "kaimanqundao", "kmqd"));
        countries.add(new CountryCode("KM", "Comoros", AppState.getStringRes(R.string.auto_gen_stringid631), "269", "kemoluo", "kml"));
        countries.add(new CountryCode("KW", "Kuwait", AppState.getStringRes(R.string.auto_gen_stringid632), "965", "keweite", "kwt"));
        countries.add(new CountryCode("CI", "Ivory Coast", AppState.getStringRes(R.string.auto_gen_stringid633), "225", "ketediwa", "ktdw"));
        countries.add(new CountryCode("HR", "Croatia", AppState.getStringRes(R.string.auto_gen_stringid634), "385", "keluodiya", "kldy"));
        countries.add(new CountryCode("KE", "Kenya", AppState.getStringRes(R.string.auto_gen_stringid635), "254", "kenniya", "kny"));
        countries.add(new CountryCode("CK", "Cook Islands", AppState.getStringRes(R.string.auto_gen_stringid636), "682", "kukequndao", "kkqd"));

        countries.add(new CountryCode("L", "L", "L", "L", "L", "L", "split"));
        sectionIndex.put("L", countries.size()-1);
        countries.add(new CountryCode("LV", "Latvia", AppState.getStringRes(R.string.auto_gen_stringid637), "371", "latuoweiya", "ltwy"));
        countries.add(new CountryCode("LS", "Lesotho", AppState.getStringRes(R.string.auto_gen_stringid638), "266", "laisuotuo", "lst"));
        countries.add(new CountryCode("LA", "Laos", AppState.getStringRes(R.string.auto_gen_stringid639), "856", "laowo", "lw"));
        countries.add(new CountryCode("LB", "Lebanon", AppState.getStringRes(R.string.auto_gen_stringid640), "961", "libanen", "lbn"));
        countries.add(new CountryCode("LT", "Lithuania", AppState.getStringRes(R.string.auto_gen_stringid641), "370", "litaowan", "ltw"));
        countries.add(new CountryCode("LR", "Liberia", AppState.getStringRes(R.string.auto_gen_stringid642), "231", "libiliya", "lbly"));
        countries.add(new CountryCode("LY", "Libya", AppState.getStringRes(R.string.auto_gen_stringid643), "218", "libiya", "lby"));
        countries.add(new CountryCode("LI", "Liechtenstein", AppState.getStringRes(R.string.auto_gen_stringid644), "423", "liezhidunshideng", "lzdsd"));
        countries.add(new CountryCode("RE", "Réunion Island", AppState.getStringRes(R.string.auto_gen_stringid645), "262", "liuniwangdao", "lnwd"));
        countries.add(new CountryCode("LU", "Luxembourg", AppState.getStringRes(R.string.auto_gen_stringid646), "352", "lusenbao", "lsb"));
        countries.add(new CountryCode("RW", "Rwanda", AppState.getStringRes(R.string.auto_gen_stringid647), "250", "luwangda", "lwd"));
        countries.add(new CountryCode("RO", "Romania", AppState.getStringRes(R.string.auto_gen_stringid648), "40", "luomaniya", "lmny"));

        countries.add(new CountryCode("M", "M", "M", "M", "M", "M", "split"));
        sectionIndex.put("M", countries.size()-1);
        countries.add(new CountryCode("MG", "Madagascar", AppState.getStringRes(R.string.auto_gen_stringid649), "261", "madajiasijia", "mdjsj"));
        countries.add(new CountryCode("MV", "Maldives", AppState.getStringRes(R.string.auto_gen_stringid650), "960", "maerdaifu", "medf"));
        countries.add(new CountryCode("MT", "Malta", AppState.getStringRes(R.string.auto_gen_stringid651), "356", "maerta", "met"));
        countries.add(new CountryCode("MW", "Malawi", AppState.getStringRes(R.string.auto_gen_stringid652), "265", "malawei", "mlw"));
        countries.add(new CountryCode("MY", "Malaysia", AppState.getStringRes(R.string.auto_gen_stringid653), "60", "malaixiya", "mlxy"));
        countries.add(new CountryCode("ML", "Mali", AppState.getStringRes(R.string.auto_gen_stringid654), "223", "mali", "ml"));
        countries.add(new CountryCode("MK", "Macedonia", AppState.getStringRes(R.string.auto_gen_stringid655), "389", "maqidun", "mqd"));
        countries.add(new CountryCode("MQ", "Martinique", AppState.getStringRes(R.string.auto_gen_stringid656), "596", "matinike", "mtnk"));
        countries.add(new CountryCode("MU", "Mauritius", AppState.getStringRes(R.string.auto_gen_stringid657), "230", "maoliqiusi", "mlqs"));
        countries.add(new CountryCode("MR", "Mauritania", AppState.getStringRes(R.string.auto_gen_stringid658), "222", "maolitaniya", "mltny"));
        // Also has dial code "1", but findCountyByDialCode("1") stops at Canada first. A device
        // locale of "US" still selects this entry as the default, because that scan matches
        // isoCode.
        countries.add(new CountryCode("US", "United States", AppState.getStringRes(R.string.auto_gen_stringid659), "1", "meiguo", "mg"));
        countries.add(new CountryCode("MN", "Mongolia", AppState.getStringRes(R.string.auto_gen_stringid660), "976", "menggu", "mg"));
        countries.add(new CountryCode("MS", "Montserrat", AppState.getStringRes(R.string.auto_gen_stringid661), "1664", "mengtesailate", "mtslt"));
        countries.add(new CountryCode("BD", "Bangladesh", AppState.getStringRes(R.string.auto_gen_stringid662), "880", "mengjialaguo", "mjlg"));
        countries.add(new CountryCode("PE", "Peru", AppState.getStringRes(R.string.auto_gen_stringid663), "51", "milu", "ml"));
        countries.add(new CountryCode("MD", "Moldova", AppState.getStringRes(R.string.auto_gen_stringid664), "373", "moerduowa", "medw"));
        countries.add(new CountryCode("MA", "Morocco", AppState.getStringRes(R.string.auto_gen_stringid665), "212", "moluoge", "mlg"));
        countries.add(new CountryCode("MC", "Monaco", AppState.getStringRes(R.string.auto_gen_stringid666), "377", "monage", "mng"));
        countries.add(new CountryCode("MZ", "Mozambique", AppState.getStringRes(R.string.auto_gen_stringid667), "258", "mosangbike", "msbk"));
        countries.add(new CountryCode("MX", "Mexico", AppState.getStringRes(R.string.auto_gen_stringid668), "52", "moxige", "mxg"));

        countries.add(new CountryCode("N", "N", "N", "N", "N", "N", "split"));
        sectionIndex.put("N", countries.size()-1);
        countries.add(new CountryCode("NA", "Namibia", AppState.getStringRes(R.string.auto_gen_stringid669), "264", "namibiya", "nmby"));
        countries.add(new CountryCode("ZA", "South Africa", AppState.getStringRes(R.string.auto_gen_stringid670), "27", "nanfei", "nf"));
        countries.add(new CountryCode("SS", "South Sudan", AppState.getStringRes(R.string.auto_gen_stringid671), "211", "nansudan", "nsd"));
        countries.add(new CountryCode("NP", "Nepal", AppState.getStringRes(R.string.auto_gen_stringid672), "977", "niboer", "nbe"));
        countries.add(new CountryCode("NI", "Nicaragua", AppState.getStringRes(R.string.auto_gen_stringid673), "505", "nijialagua", "njlg"));
        countries.add(new CountryCode("NE", "Niger", AppState.getStringRes(R.string.auto_gen_stringid674), "227", "nirier", "nre"));
        countries.add(new CountryCode("NG", "Nigeria", AppState.getStringRes(R.string.auto_gen_stringid675), "234", "niriliya", "nrly"));
        countries.add(new CountryCode("NO", "Norway", AppState.getStringRes(R.string.auto_gen_stringid676), "47", "nuowei", "nw"));

        // Sections O and Q are absent; P holds only Portugal, so the header for "P" is directly
        // followed by the single entry before R starts.
        countries.add(new CountryCode("P", "P", "P", "P", "P", "P", "split"));
        sectionIndex.put("P", countries.size()-1);
        countries.add(new CountryCode("PT", "Portugal", AppState.getStringRes(R.string.auto_gen_stringid677), "351", "putaoya", "pty"));

        countries.add(new CountryCode("R", "R", "R", "R", "R", "R", "split"));
        sectionIndex.put("R", countries.size()-1);
        // Japan sits under R because its pinyin is "riben"; a locale country of "JP" makes
        // defaultDialCode "81".
        countries.add(new CountryCode("JP", "Japan", AppState.getStringRes(R.string.auto_gen_stringid678), "81", "riben", "rb"));
        countries.add(new CountryCode("SE", "Sweden", AppState.getStringRes(R.string.auto_gen_stringid679), "46", "ruidian", "rd"));
        countries.add(new CountryCode("CH", "Switzerland", AppState.getStringRes(R.string.auto_gen_stringid680), "41", "ruishi", "rs"));

        countries.add(new CountryCode("S", "S", "S", "S", "S", "S", "split"));
        sectionIndex.put("S", countries.size()-1);
        countries.add(new CountryCode("SV", "El Salvador", AppState.getStringRes(R.string.auto_gen_stringid681), "503", "saerwaduo", "sewd"));
        countries.add(new CountryCode("WS", "Samoa", AppState.getStringRes(R.string.auto_gen_stringid682), "685", "samoya", "smy"));
        countries.add(new CountryCode("RS", "Serbia", AppState.getStringRes(R.string.auto_gen_stringid683), "381", "saierweiya", "sewy"));
        countries.add(new CountryCode("SL", "Sierra Leone", AppState.getStringRes(R.string.auto_gen_stringid684), "232", "sailaliang", "slla"));
        countries.add(new CountryCode("SN", "Senegal", AppState.getStringRes(R.string.auto_gen_stringid685), "221", "saineijiaer", "snje"));
        countries.add(new CountryCode("CY", "Cyprus", AppState.getStringRes(R.string.auto_gen_stringid686), "357", "saipulusi", "spls"));
        countries.add(new CountryCode("SC", "Seychelles", AppState.getStringRes(R.string.auto_gen_stringid687), "248", "saisheer", "sse"));
        countries.add(new CountryCode("SA", "Saudi Arabia", AppState.getStringRes(R.string.auto_gen_stringid688), "966", "shatealabo", "stalb"));
        countries.add(new CountryCode("ST", "Sao Tome and Principe", AppState.getStringRes(R.string.auto_gen_stringid689), "239", "shengduomeihepulinxibi", "sdmhplxb"));
        countries.add(new CountryCode("KN", "Saint Kitts and Nevis", AppState.getStringRes(R.string.auto_gen_stringid690), "1869", "shengjiciheniweisi", "sjchnws"));
        countries.add(new CountryCode("LC", "Saint Lucia", AppState.getStringRes(R.string.auto_gen_stringid691), "1758", "shengluxiya", "slxy"));
        countries.add(new CountryCode("SM", "San Marino", AppState.getStringRes(R.string.auto_gen_stringid692), "378", "shengmalinuo", "smln"));
        countries.add(new CountryCode("PM", "Saint Pierre and Miquelon", AppState.getStringRes(R.string.auto_gen_stringid693), "508", "shengpiaierhemikelongqundao", "spaehmklqd"));
        countries.add(new CountryCode("VC", "Saint Vincent and The Grenadines", AppState.getStringRes(R.string.auto_gen_stringid694), "1784", "shengwensentehegelinnadingsi", "swsthglnds"));
        countries.add(new CountryCode("LK", "Sri Lanka", AppState.getStringRes(R.string.auto_gen_stringid695), "94", "sililanka", "sllk"));
        countries.add(new CountryCode("SK", "Slovakia", AppState.getStringRes(R.string.auto_gen_stringid696), "421", "siluofake", "slfk"));
        countries.add(new CountryCode("SI", "Slovenia", AppState.getStringRes(R.string.auto_gen_stringid697), "386", "siluowenniya", "slwny"));
        countries.add(new CountryCode("SZ", "Swaziland", AppState.getStringRes(R.string.auto_gen_stringid698), "268", "siweishilan", "swsl"));
        countries.add(new CountryCode("SD", "Sudan", AppState.getStringRes(R.string.auto_gen_stringid699), "249", "sudan", "sd"));
        countries.add(new CountryCode("SR", "Suriname", AppState.getStringRes(R.string.auto_gen_stringid700), "597", "sulinan", "sln"));
        countries.add(new CountryCode("SO", "Somalia", AppState.getStringRes(R.string.auto_gen_stringid701), "252", "suomali", "sml"));

        countries.add(new CountryCode("T", "T", "T", "T", "T", "T", "split"));
        sectionIndex.put("T", countries.size()-1);
        countries.add(new CountryCode("TJ", "Tajikistan", AppState.getStringRes(R.string.auto_gen_stringid702), "992", "tajikesitan", "tjkst"));
        countries.add(new CountryCode("TH", "Thailand", AppState.getStringRes(R.string.auto_gen_stringid703), "66", "taiguo", "tg"));
        countries.add(new CountryCode("TZ", "Tanzania", AppState.getStringRes(R.string.auto_gen_stringid704), "255", "tansangniya", "tsny"));
        countries.add(new CountryCode("TO", "Tonga", AppState.getStringRes(R.string.auto_gen_stringid705), "676", "tangjia", "tj"));
        countries.add(new CountryCode("TC", "Turks and Caicos Islands", AppState.getStringRes(R.string.auto_gen_stringid706), "1649", "tekesihekaikesiqundao", "tkshkksqd"));
        countries.add(new CountryCode("TT", "Trinidad and Tobago", AppState.getStringRes(R.string.auto_gen_stringid707), "1868", "telinidaheduobage", "tlndhdbg"));
        countries.add(new CountryCode("TN", "Tunisia", AppState.getStringRes(R.string.auto_gen_stringid708), "216", "tunisi", "tns"));
        countries.add(new CountryCode("TR", "Turkey", AppState.getStringRes(R.string.auto_gen_stringid709), "90", "tuerqi", "teq"));
        countries.add(new CountryCode("TM", "Turkmenistan", AppState.getStringRes(R.string.auto_gen_stringid710), "993", "tukumansitan", "tkmst"));

        // Sections U and V are absent; W contains Vanuatu, Venezuela, Uganda and others whose
        // pinyin starts with "w".
        countries.add(new CountryCode("W", "W", "W", "W", "W", "W", "split"));
        sectionIndex.put("W", countries.size()-1);
        countries.add(new CountryCode("VU", "Vanuatu", AppState.getStringRes(R.string.auto_gen_stringid711), "678", "wanuatu", "wnat"));
        countries.add(new CountryCode("GT", "Guatemala", AppState.getStringRes(R.string.auto_gen_stringid712), "502", "weidimala", "wdml"));
        countries.add(new CountryCode("VE", "Venezuela", AppState.getStringRes(R.string.auto_gen_stringid713), "58", "weineiruila", "wnrl"));
        countries.add(new CountryCode("BN", "Brunei", AppState.getStringRes(R.string.auto_gen_stringid714), "673", "wenlai", "wl"));
        countries.add(new CountryCode("UG", "Uganda", AppState.getStringRes(R.string.auto_gen_stringid715), "256", "wuganda", "wgd"));
        countries.add(new CountryCode("UA", "Ukraine", AppState.getStringRes(R.string.auto_gen_stringid716), "380", "wukelan", "wkl"));
        countries.add(new CountryCode("UY", "Uruguay", AppState.getStringRes(R.string.auto_gen_stringid717), "598", "wulagui", "wlg"));
        countries.add(new CountryCode("UZ", "Uzbekistan", AppState.getStringRes(R.string.auto_gen_stringid718), "998", "wuzibiekesitan", "wzbkst"));

        countries.add(new CountryCode("X", "X", "X", "X", "X", "X", "split"));
        sectionIndex.put("X", countries.size()-1);
        countries.add(new CountryCode("ES", "Spain", AppState.getStringRes(R.string.auto_gen_stringid719), "34", "xibanya", "xby"));
        countries.add(new CountryCode("GR", "Greece", AppState.getStringRes(R.string.auto_gen_stringid720), "30", "xila", "xl"));
        countries.add(new CountryCode("SG", "Singapore", AppState.getStringRes(R.string.auto_gen_stringid721), "65", "xinjiapo", "xjp"));
        countries.add(new CountryCode("NC", "New Caledonia", AppState.getStringRes(R.string.auto_gen_stringid722), "687", "xinkaliduoniya", "xkldny"));
        countries.add(new CountryCode("NZ", "New Zealand", AppState.getStringRes(R.string.auto_gen_stringid723), "64", "xinxilan", "xxl"));
        countries.add(new CountryCode("HU", "Hungary", AppState.getStringRes(R.string.auto_gen_stringid724), "36", "xiongyali", "xyl"));
        countries.add(new CountryCode("SY", "Syria", AppState.getStringRes(R.string.auto_gen_stringid725), "963", "xuliya", "xly"));

        countries.add(new CountryCode("Y", "Y", "Y", "Y", "Y", "Y", "split"));
        sectionIndex.put("Y", countries.size()-1);
        countries.add(new CountryCode("JM", "Jamaica", AppState.getStringRes(R.string.auto_gen_stringid726), "1876", "yamaijia", "ymj"));
        countries.add(new CountryCode("AM", "Armenia", AppState.getStringRes(R.string.auto_gen_stringid727), "374", "yameiniya", "ymny"));
        countries.add(new CountryCode("YE", "Yemen", AppState.getStringRes(R.string.auto_gen_stringid728), "967", "yemen", "ym"));
        countries.add(new CountryCode("IQ", "Iraq", AppState.getStringRes(R.string.auto_gen_stringid729), "964", "yilake", "ylk"));
        countries.add(new CountryCode("IR", "Iran", AppState.getStringRes(R.string.auto_gen_stringid730), "98", "yilang", "yl"));
        countries.add(new CountryCode("IL", "Israel", AppState.getStringRes(R.string.auto_gen_stringid731), "972", "yiselie", "ysl"));
        countries.add(new CountryCode("IT", "Italy", AppState.getStringRes(R.string.auto_gen_stringid732), "39", "yidali", "ydl"));
        countries.add(new CountryCode("IN", "India", AppState.getStringRes(R.string.auto_gen_stringid733), "91", "yindu", "yd"));
        countries.add(new CountryCode("ID", "Indonesia", AppState.getStringRes(R.string.auto_gen_stringid734), "62", "yindunixiya", "ydnxy"));
        // Shares "44" with Jersey in the Z section; findCountyByDialCode("44") returns this entry
        // because it comes earlier.
        countries.add(new CountryCode("GB", "United Kingdom", AppState.getStringRes(R.string.auto_gen_stringid735), "44", "yingguo", "yg"));
        countries.add(new CountryCode("VG", "Virgin Islands, British", AppState.getStringRes(R.string.auto_gen_stringid736), "1284", "yingshuweierjingqundao", "yswejqd"));
        countries.add(new CountryCode("JO", "Jordan", AppState.getStringRes(R.string.auto_gen_stringid737), "962", "yuedan", "yd"));
        countries.add(new CountryCode("VN", "Vietnam", AppState.getStringRes(R.string.auto_gen_stringid738), "84", "yuenan", "yn"));

        // Last header; the entries after it include the second copies of the Greater China rows,
        // so the Z section is the longest tail of the list.
        countries.add(new CountryCode("Z", "Z", "Z", "Z", "Z", "Z", "split"));
        sectionIndex.put("Z", countries.size()-1);
        countries.add(new CountryCode("ZM", "Zambia", AppState.getStringRes(R.string.auto_gen_stringid739), "260", "zanbiya", "zby"));
        // Second entry with "44"; it is only reachable by position in the list or by a locale
        // country of "JE", not by dial-code lookup.
        countries.add(new CountryCode("JE", "Jersey", AppState.getStringRes(R.string.auto_gen_stringid740), "44", "zexidao", "zxd"));
        countries.add(new CountryCode("TD", "Chad", AppState.getStringRes(R.string.auto_gen_stringid741), "235", "zhade", "zd"));
        countries.add(new CountryCode("GI", "Gibraltar", AppState.getStringRes(R.string.auto_gen_stringid742), "350", "zhibuluotuo", "zblt"));
        countries.add(new CountryCode("CL", "Chile", AppState.getStringRes(R.string.auto_gen_stringid743), "56", "zhili", "zl"));
        countries.add(new CountryCode("CF", "Central African Republic", AppState.getStringRes(R.string.auto_gen_stringid744), "236", "zhongfeigongheguo", "zfghg"));
        // Adds the same China object again, so the list has two positions referring to one
        // instance; changing a field on either changes both rows.
        countries.add(cn);
        // Unlike China, Macau, Hong Kong and Taiwan are added again as new instances, in a
        // different order from the top section (Macau before Hong Kong); they are equal in content
        // but not the same object as the earlier rows.
        countries.add(new CountryCode("MO", "Macau", AppState.getStringRes(R.string.auto_gen_stringid536), "853", "zhongguoaomentebiexingzhengqu", "zgamtbxzq"));
        countries.add(new CountryCode("HK", "Hong Kong", AppState.getStringRes(R.string.auto_gen_stringid535), "852", "zhongguoxianggangtebiexingzhengqu", "zgxgtbxzq"));
        countries.add(new CountryCode("TW", "Taiwan", AppState.getStringRes(R.string.auto_gen_stringid537), "886", "zhongguotaiwan", "zgtw"));

        // Read once while the class loads; a later change of the default locale does not update
        // defaultDialCode or defaultLocalName.
        Locale myCountry = Locale.getDefault();
        // Fallback values used when no entry matches the locale's country: dial code "86" and the
        // same resource string as defaultLabel.
        String dc = "86";
        String ln = AppState.getStringRes(R.string.auto_gen_stringid534);
        // The scan stops at the first match, so for "CN", "HK", "MO" or "TW" the early top-section
        // rows win over their Z-section copies. Header rows cannot match a two-letter country code
        // because their isoCode is a single letter or "*".
        for (CountryCode c: countries) {
            if (c.isoCode.equalsIgnoreCase(myCountry.getCountry())) {
                dc = c.dialCode;
                ln = c.localName;
                break;
            }
        }
        // Final static fields must be assigned exactly once in the initializer, so the loop works
        // on the locals dc and ln and copies them here.
        defaultDialCode = dc;
        defaultLocalName = ln;
    }
}
