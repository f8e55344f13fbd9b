/*
 * Builds and serves one catalogue of shipping carriers for the whole process. Each carrier has a
 * fixed integer id, and that id is also its index in a static list. refresh reads the display
 * names from a string array resource and creates one ComObj per id, holding a label, a color
 * string and an optional pinyin string. It then puts those same objects into per-area lists, each
 * sorted by a key that depends on the locale. getInstance runs refresh the first time it is
 * called, and every other lookup reads the static lists that refresh filled, so refresh must run
 * before any id lookup. A user-chosen set of ids is kept in default shared preferences as one
 * separator-joined string: appendMarsValue adds to it, and getMars and getCompanies(ctx,
 * Area.MARS) parse it back into a sorted list.
 */
package net.dallafen.packetracerlib.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import net.dallafen.packetracerlib.R;
import net.dallafen.packetracerlib.utils.AlertFactory;
import net.dallafen.packetracerlib.utils.ChineseHelper;

/**
 * All state lives in static fields, so every instance reads and writes the same lists, including
 * instances made with the public constructor. The instance methods only give access to that shared
 * state.
 */
public class Company {

	/**
	 * Log tag holding the simple class name; it is public and not final.
	 */
	public static String TAG = Company.class.getSimpleName();
	/**
	 * Cached object returned by getInstance. It is null until the first getInstance call, and null
	 * again after resetInstance.
	 */
	private static Company instance = null;
	
	public static final String COMPANY_ID = "COMPANY_ID";
	/**
	 * Carrier ids. Each value must equal the index passed to insert for that carrier and the index
	 * of its name in the company_names array, because getCompanyName, getCompanyColor and every
	 * area list find carriers by position. For example, id 29 is read back through
	 * companies.get(29), which holds the ComObj built from org[29]. The ids run from 0 to 406 with
	 * no gaps.
	 */
	public static final int AppleStore = 0;
	public static final int DHL_Germany = 1;
	public static final int DPD = 2;
	public static final int Fedex = 3;
	public static final int GLS = 4;
	public static final int TNT = 5;
	public static final int UPS = 6;
	public static final int HERMES = 7;
	public static final int DeutschePost = 8;
	public static final int DHL_USA = 9;
	public static final int DHL_GLOBALMAIL = 10;
	public static final int USPS = 11;
	public static final int TTK = 12;
	public static final int ZTO = 13;
	public static final int DHL_CHINA = 14;
	public static final int HTKY365 = 15;
	public static final int NEDA = 16;
	public static final int WORLDWLB = 17;
	public static final int APEX = 18;
	public static final int LBEX = 19;
	public static final int DEPON = 20;
	public static final int SURE = 21;
	public static final int CCES= 22;
	public static final int ANYTIME = 23;
	public static final int FKD = 24;
	public static final int STARS = 25;
	public static final int FASTExpress = 26;
	public static final int UCExpress = 27;
	public static final int PEWKEE =28;
	public static final int SFExpress = 29;
	public static final int YTOExpress = 30;
	public static final int ZJSExpress = 31;
	public static final int EBON = 32;
	public static final int ChinaPost = 33;
	public static final int YUNDA = 34;
	public static final int EMSChina = 35;
	public static final int STO = 36;
	public static final int DHL_TAIWAN = 37;
	public static final int DHL_HONGKONG = 38;
	public static final int SWISS_POST = 39;
	public static final int RoyalMail = 40;
	public static final int ParcelForce = 41;
	public static final int ChinaPostInt = 42;
	public static final int DHL_ExpressInternational = 43;
	public static final int DHL_ExpressNational = 44;
	public static final int HongkongPost = 45;
	public static final int Aramex = 46;
	public static final int NorwayPost = 47;
	public static final int PNL = 48;
	public static final int DHL_Norway = 49;
	public static final int DHL_SWISS = 50;
	public static final int Anjelex = 51;
	public static final int LTS = 52;
	public static final int EP183 = 53;
	public static final int DTW = 54;
	public static final int YFHEX = 55;
	public static final int CHNAGYU =56;
	public static final int XBWL =57;
	public static final int JIAYI =58;
	public static final int YuanCheng =59;
	public static final int ShengFeng = 60;
	public static final int HOAU = 61;
	public static final int CNPL = 62;
	public static final int CRE = 63;
	public static final int ShengHui = 64;
	public static final int TNT_Post = 65;
	public static final int Israel_Post = 66;
	public static final int Russian_Post = 67;
	public static final int EMS_Russian = 68;
	public static final int QuickHorse = 69;
	public static final int SwedenPost = 70;
	public static final int CanadaPost = 71;
	public static final int DHL_NETHERLAND = 72;
	public static final int DHL_RUSSIA = 73;
	public static final int GCE = 74;
	public static final int Ontrac = 75;
	public static final int TJoin = 76;
	public static final int TCat = 77;
	public static final int ECan = 78;
	public static final int Post_TW = 79;
	public static final int HCT = 80;
	public static final int ZhongTongDaYing = 81;
	public static final int BrazilPost = 82;
	public static final int AAE = 83;
	public static final int OCS = 84;
	public static final int MalcaAmit = 85;
	public static final int JapanPost_EMS = 86;
	public static final int JapanPost_M10 = 87;
	public static final int JapanPost_Reg= 88;
	public static final int JapanPost_Yupack = 89;
	public static final int DHL_Japan = 90;
	public static final int Maple = 91;
	public static final int KoreaPost = 92;
	public static final int ACEExpress = 93;
	public static final int SpainPost = 94;
	/**
	 * Declared out of numeric order with the next constant. Only the numeric values matter for
	 * lookups, so the order of declaration has no effect.
	 */
	public static final int Gati = 114;
	public static final int PostLithuania = 113;
	public static final int Fedex_UK = 95;
	public static final int DPD_UK = 96;
	public static final int GreecePost = 97;
	public static final int ICC_World = 98;
	public static final int FinlandPost = 99;
	public static final int GOODExpress =100;

	public static final int TollPost = 101;

    public static final int Fedex_China = 102;
    public static final int ChinaLinkLogistic = 103;
    public static final int E711 = 104;
    
    public static final int BlzExpress = 105;
    public static final int BBSExpress = 106;
    
    public static final int DHL_France = 107;
    public static final int Colissimo = 108;
    public static final int CQHY = 109;
    public static final int Jtexp = 110;
    
    public static final int UCF = 111;
    public static final int CFExpress = 112;

    public static final int COE = 115;
    public static final int SingaPost = 116;
    public static final int CTT = 117;

    public static final int MRW = 118;
    public static final int SEUR = 119;
    public static final int EZShip = 120;

    public static final int SDA = 121;
    public static final int GDExpress = 122;
    public static final int KazPost = 123;
    public static final int DHL_Italy = 124;
    public static final int DHL_Spain = 125;
    public static final int NZPost = 126;
    public static final int DHL_Portuguese = 127;
    public static final int DHL_Canada = 128;
    public static final int Purolator = 129;
    public static final int CityLink = 130;
    public static final int HDNL = 131;
    public static final int PostAustralia = 132;
    public static final int ChronoPost = 133;
    public static final int PostItaly = 134;
    public static final int GDSK = 135;
    public static final int PostDenmark = 136;
    public static final int PostAustria = 137;
    public static final int UKMail = 138;
    public static final int PostBelgium = 139;
    public static final int AustralianAirExpress = 140;
    public static final int UPSMailInnovations = 141;
    public static final int CanPar= 142;
    public static final int LaserShip = 143;
    public static final int SpeeDee = 144;
    public static final int CourierPost = 145;
    public static final int YRC = 146;
    public static final int CNE = 147;
    public static final int DPEX = 148;
    public static final int YCSExpress = 149;
    public static final int RohligSuus = 150;
    public static final int APCOvernight = 151;
    public static final int IBC = 152;
    public static final int DBSchenker = 153;
    public static final int Estes = 154;
    public static final int TransGroup = 155;
    public static final int RLCarriers = 156;
    public static final int CentralTransport = 157;
    public static final int ODFL = 158;
    public static final int Streamlite = 159;
    public static final int Ensenda = 160;
    public static final int PrestigeDelivery = 161;
    public static final int ARDExpress = 162;
    public static final int Airfex = 163;
    public static final int Ucsus = 164;
    public static final int PostThailand = 165;
    public static final int PostIreland = 166;
    public static final int AirCanadaCargo = 167;
    public static final int Bartolini = 168;
    public static final int LaPoste_Postexport = 169;
    public static final int PostMexico = 170;
    public static final int Yodel = 171;
    public static final int KerryEas = 172;
    public static final int CargoDelivery = 173;
    public static final int PostArgentina = 174;
    public static final int PostSaudi = 175;
    public static final int PostHungary = 176;
    public static final int PostIceland = 177;
    public static final int PostRomania = 178;
    public static final int PostPoland = 179;
    public static final int SagawaExpress = 180;
    public static final int EMSGreece = 181;
    public static final int DBSchenkerNorway = 182;
    public static final int PostIndonesia = 183;
    public static final int Tiki = 184;
    public static final int JNE = 185;
    public static final int PostLuxembourg = 186;
    public static final int PostQatar = 187;
    public static final int PostPakistan = 188;
    public static final int PostGhana = 189;
    public static final int PostSlovakia = 190;
    public static final int PostPeru = 191;
    public static final int PostUganda = 192;
    public static final int PostUkraine = 193;
    public static final int EMSUkraine = 194;
    public static final int PostBelarus = 195;
    public static final int PostSlovenia = 196;
    public static final int PostSerbia = 197;
    public static final int PostCroatia = 198;
    public static final int PostBulgaria = 199;
    public static final int UPSChina = 200;
    public static final int Ytkd = 201;
    public static final int RTExpress = 202;
    public static final int Fardar = 203;
    public static final int SelektVracht = 204;
    public static final int Yuanchangex = 205;
    public static final int BBLexp= 206;
    public static final int KKE= 207;
    public static final int YFExpress= 208;
    public static final int EES = 209;
    public static final int FD168 = 210;
    public static final int Flyway = 211;
    public static final int Byondex = 212;
    public static final int BHT = 213;
    public static final int Joust = 214;
    public static final int VPost = 215;
    public static final int Interlink = 216;
    public static final int GLS_Italy = 217;
    public static final int PostMalta = 218;
    public static final int HayPost = 219;
    public static final int PostAfghan = 220;
    public static final int PostAlbania = 221;
    public static final int PostAzerbaijan = 222;
    public static final int SEURInt = 223;
    public static final int Nzcouriers = 224;
    public static final int Rufengda = 225;
    public static final int PostAmirates = 226;
    public static final int PostTurkey = 227;
    public static final int FamiPort = 228;
    public static final int ACS = 229;

    public static final int LiBang = 230;
    public static final int PSSXpress = 231;
    public static final int PostMalaysia = 232;
    public static final int EMSVietnam = 233;
    public static final int PostIndia = 234;
    public static final int EMSCambodia = 235;
    public static final int PostBangladesh = 236;
    public static final int PostBermuda = 237;
    public static final int PostBolivia = 238;
    public static final int PostBosnia = 239;
    public static final int PostChile = 240;
    public static final int PostColombia = 241;
    public static final int PostCostaRica = 242;
    public static final int PostCyprus = 243;
    public static final int PostCzech = 244;
    public static final int PostDominica = 245;
    public static final int PostEcuador = 246;
    public static final int PostEgypt = 247;
    public static final int PostFaroeIslands = 248;
    public static final int PostFiji = 249;
    public static final int PostGreenland = 250;
    public static final int PostJordan = 251;
    public static final int PostKenya = 252;
    public static final int PostLatvia = 253;
    public static final int DHL = 254;
    public static final int PostMacedonia = 255;
    public static final int PostMaldives = 256;
    public static final int PostMoldova = 257;
    public static final int PostMontenegro = 258;
    public static final int PostMorocco = 259;
    public static final int PostNigeria = 260;
    public static final int PostParaguay = 261;
    public static final int PostSouthAfrica = 262;
    public static final int PostSudan = 263;
    public static final int PostSyria = 264;
    public static final int PostTunisia = 265;
    public static final int PostUruguay = 266;
    public static final int PostUzbekistan = 267;
    public static final int PostVanuatu = 268;
    public static final int PostYemen = 269;
    public static final int PostZimbabwe = 270;
    public static final int PostMacau = 271;
    public static final int EMSMacau = 272;
    public static final int PostIran = 273;
    public static final int PostLebanon = 274;
    public static final int PostBhutan = 275;

    public static final int ESpeedPost = 276;
    public static final int PalletForce = 277;
    public static final int AlliedExpress = 278;
    public static final int CouriersPlease = 279;
    public static final int DirectFreightExpress = 280;
    public static final int FastwayCouriers = 281;
    public static final int GOExpressLogistics = 282;
    public static final int HunterExpress = 283;
    public static final int Interparcel = 284;
    public static final int NorthernKope = 285;
    public static final int SmartSend = 286;
    public static final int StarTrack = 287;
    public static final int TransDirect = 288;
    public static final int DHL_Australia = 289;
    public static final int DHL_NewZealand = 290;
    public static final int QuanFeng = 291;
    public static final int TaQBin = 292;
    public static final int Iloxx = 293;
    public static final int HERMES_UK = 294;
    public static final int ParcelPool= 295;
    public static final int Hacoboon = 296;
    public static final int YamatoTransport = 297;
    public static final int Seino = 298;
    public static final int Seibu = 299;
    public static final int Fukutsu = 300;
    public static final int Nittsu = 301;
    public static final int Daiichi = 302;
    public static final int ChronoExpres= 303;
    public static final int TGX= 304;
    public static final int A1International = 305;
    public static final int SDJ = 306;
    public static final int MultiPack = 307;
    public static final int Estafeta = 308;
    public static final int PostAland = 309;
    public static final int PostAlgeria = 310;
    public static final int PostNieuwe = 311;
    public static final int PostBahamas = 312;
    public static final int PostBarbados = 313;
    public static final int PostBelize = 314;
    public static final int PostBotswana = 315;
    public static final int PostBrunei = 316;
    public static final int PostBurkinaFaso = 317;
    public static final int PostBurundi = 318;
    public static final int PostCameroon = 319;
    public static final int PostCapeVerde = 320;
    public static final int PostEthiopia = 321;
    public static final int PostEritrea = 322;
    public static final int PostGeorgia = 323;
    public static final int PostGuatemala = 324;
    public static final int PostJamaic = 325;
    public static final int PostKuwait = 326;
    public static final int PostMalawi = 327;
    public static final int PostMali = 328;
    public static final int PostMauritania = 329;
    public static final int PostMonaco = 330;
    public static final int PostMongolia = 331;
    public static final int PostMozambique = 332;
    public static final int PostNamibia = 333;
    public static final int PostNepal = 334;
    public static final int PostNewCaledonia = 335;
    public static final int PostNicaragua = 336;
    public static final int PostNiger = 337;
    public static final int PostOman = 338;
    public static final int PostSalvador = 339;
    public static final int PostSanMarino = 340;
    public static final int PostSierraLeone = 341;
    public static final int PostSriLanka = 342;
    public static final int PostSuriname = 343;
    public static final int PostSwaziland = 344;
    public static final int PostTanzania = 345;
    public static final int PostTogo = 346;
    public static final int PostTurkmenistan = 347;
    public static final int TollPriority = 348;
    public static final int TNT_Australia = 349;
    public static final int LaPoste_RegisteredLetter = 350;
    public static final int IParcel = 351;
    public static final int NovaPoshta = 352;
    public static final int GTO365 = 353;
    public static final int Barents = 354;
    public static final int JDExpress = 355;
    public static final int CollectPlus = 356;
    public static final int TrackMail = 357;
    public static final int HQKY = 358;
    public static final int YJKD = 359;
    public static final int FlytExpress = 360;
    public static final int DirectExpress = 361;
    public static final int ChuanZhi = 362;
    public static final int JYM56 = 363;
    public static final int PADTF = 364;
    public static final int QCEx = 365;
    public static final int SCSExpress = 366;
    public static final int SFC = 367;

    public static final int NTC = 368;
    public static final int YuXin = 369;
    public static final int YADEx = 370;
    public static final int ZhongXinDa = 371;
    public static final int COD = 372;
    public static final int DaZhongSagawa = 373;
    public static final int ChungLien= 374;
    public static final int EFSPost= 375;
    public static final int PostVenezuela= 376;
    public static final int TNT_Italy= 377;
    public static final int DHL_Sweden_Domestic= 378;

    public static final int Parcel2Go= 379;
    public static final int AxisXpress= 380;
    public static final int Nationex= 381;
    public static final int TNT_UK= 382;
    public static final int DEXI= 383;
    public static final int CitylinkExpress= 384;
    public static final int Kangaroo= 385;
    public static final int LeopardsWorldwideExpress= 386;

    public static final int SinForExpress = 387;
    public static final int Bussgods = 388;

    public static final int ABXExpress = 389;
    public static final int AirpakExpress = 390;
    public static final int Skynet = 391;
    public static final int ANE = 392;
    public static final int APC_PLI = 393;
    public static final int FourPX = 394;
    public static final int DBSchenkerSweden = 395;
    public static final int NesExpress = 396;
    public static final int SdExpress = 397;
    public static final int LoomisExpress = 398;
    public static final int EzyParcels = 399;
    public static final int DirectLink = 400;
    public static final int EPG = 401;
    public static final int ECMS = 402;
    public static final int Hiyes = 403;
    public static final int ComOne = 404;
    public static final int DPE = 405;
    public static final int TSL = 406;

	/**
	 * Equals the number of ids and of insert calls in refresh: ids 0 through 406 give 407. It is a
	 * plain static int that refresh does not update. Adding a carrier therefore means changing
	 * this value as well, or it will no longer match count().
	 */
	public static int COUNT = 407;
	
	/**
	 * Chooses the sort key used by sort. It is set from Area.isCn at the start of each refresh and
	 * read while a list is being sorted. A list sorted before a later refresh keeps the order from
	 * the earlier setting until it is sorted again.
	 */
	static boolean isCn = false;
	
    /**
     * Creates the shared instance on first use, and only then fills the static lists through
     * refresh. Later calls return the same object without reloading, even when they pass a
     * different context.
     */
    public static Company getInstance(Context context) {
        if (instance == null) {
            instance = new Company();
            // Runs after instance is assigned, so the lists are loaded before the first caller
            // gets the instance. refresh clears and refills the static lists; it does not append
            // to them.
            refresh(context);
        }
        return instance;
    }

    /**
     * Drops the cached instance so that the next getInstance call builds a new one and runs
     * refresh again. That refresh rereads the names and isCn from the context passed then. Until
     * it happens, the static lists keep their current contents.
     */
    public static void resetInstance() {
    	instance = null;
    }
 
    /**
     * Loads nothing. An object made here sees whatever the static lists hold at the time, which is
     * nothing until some refresh has run.
     */
    public Company() {
    }
    
    /**
     * Set to true at the end of a refresh that completes. Nothing in this class resets it,
     * resetInstance included.
     */
    static boolean loaded = false;
    
    /**
     * Every carrier in id order: position i holds the ComObj whose value is i, because insert
     * appends in ascending id order. The area lists, the MARS list and the sorted copy all hold
     * references to these same objects.
     */
    private static ArrayList<ComObj> companies = new ArrayList<ComObj>();
    /**
     * Sorted copy of companies. getCompaniesSort builds it lazily and refresh empties it.
     * getEntries and getEntryValues read it by index.
     */
    private static ArrayList<ComObj> companiesSort = new ArrayList<ComObj>();
    /**
     * Per-area carrier lists, keyed by Area constants. refresh makes 25 puts, and
     * getCompanies(ctx, Area.MARS) replaces the MARS entry on every call.
     */
    private static Hashtable<Integer, ArrayList<ComObj>> list = new Hashtable<Integer, ArrayList<ComObj>>();

    /**
     * Rebuilds all static data from the given context: the isCn flag, the full list in id order,
     * and every area list. The inserts must run before the area lists are built, because those
     * lists pick their entries with companies.get(id). The whole body runs on every call, so the
     * cost is paid again after resetInstance or on any direct call.
     */
    public static void refresh(Context context) {
    	isCn = Area.isCn(context);
    	// Display names indexed by id. The array needs at least 407 entries, because insert reads
    	// org[406]. A shorter array makes insert throw ArrayIndexOutOfBoundsException partway
    	// through, which leaves companies only partly filled.
    	String[] org = context.getResources().getStringArray(R.array.company_names);

    	// Clearing first lets refresh run more than once. Without it, a second call would append
    	// another 407 objects: companies.get(id) would still return the first run's objects, and
    	// count() would double. companiesSort is cleared so that getCompaniesSort rebuilds it from
    	// the new objects the next time it is used.
    	companies.clear();
    	companiesSort.clear();
    	
    	// Each call appends one carrier: its id, a six-character hex color string with no leading
    	// '#', and a pinyin string that is empty for many carriers. The ids go up by one from 0 so
    	// that each carrier's position in the list matches its id. Skipping or reordering a call
    	// would move every later carrier to the wrong index.
    	insert(org, 0,"606060", "PingGuoShangDian");
    	insert(org, 1,"fdca00", "DHL(DeGuo)");
    	insert(org, 2,"e5002a", "");
    	insert(org, 3,"650198", "FedexMeiGuoLianBangKuaiDi");
    	insert(org, 4,"fcb800", "");
    	insert(org, 5,"ff6600", "");
    	insert(org, 6,"340909", "");
    	insert(org, 7,"0099ca", "");
    	insert(org, 8,"ffcc00", "DeGuoYouZheng");
    	insert(org, 9,"ffcc00", "DHL(MeiGuo)");
    	insert(org, 10,"ffcc00", "");
    	insert(org, 11,"064b9b", "");
    	insert(org, 12,"0064b6", "TianTianKuaiDi");
    	insert(org, 13,"1486ff", "ZhongTongSuDi");
    	insert(org, 14,"ffcc00", "DHL(ZhongGuo)");
    	insert(org, 15,"00913c", "HuiTongKuaiYun");
    	insert(org, 16,"015f73", "GangZhongNaiDaKuaiDi");
    	insert(org, 17,"f00e0f", "XinFeiHongKuaiDi");
    	insert(org, 18,"fc3302", "QuanYiKuaiDi");
    	insert(org, 19,"18469c", "LongBangWuLiu");
    	insert(org, 20,"020435", "DeBangWuLiu");
    	insert(org, 21,"1d2088", "SuErWuLiu");
    	insert(org, 22,"9f271e", "XiYiAiShiKuaiDi");
    	insert(org, 23,"ff5000", "QuanRiTongKuaiDi");
    	insert(org, 24,"e60314", "FeiKangDaWuLiuKuaiYun");
    	insert(org, 25,"f36f21", "XingChenJiBian");
    	insert(org, 26,"7dc325", "KuaiJieSuDi");
    	insert(org, 27,"014694", "YouSuWuLiu");
    	insert(org, 28,"c1c1c1", "BiaoJiKuaiDi");
    	insert(org, 29,"312d2a", "ShunFengKuaiDi");
    	insert(org, 30,"f04b22", "YuanTongKuaiDi");
    	insert(org, 31,"04a482", "ZhaiJiSong");
    	insert(org, 32,"05633e", "YiBangSuDi");
    	insert(org, 33,"037c56", "ZhongGuoYouZheng(BaoGuo/PingYou/GuaHaoXing)");
    	insert(org, 34,"ffcc00", "YunDaKuaiDi");
    	insert(org, 35,"f85825", "EMS(ZhongGuo)");
    	insert(org, 36,"cc0429", "ShenTongKuaiDi");
    	insert(org, 37,"ffcc00", "DHL(TaiWan)");
    	insert(org, 38,"ffcc00", "DHL(GangAo)");
    	insert(org, 39,"ffcc00", "RuiShiYouZheng");
    	insert(org, 40,"e2001a", "");
    	insert(org, 41,"FE000B", "");
    	insert(org, 42,"037c56", "ZhongGuoYouZheng(GuoJiGeiJuYouJian)");
    	insert(org, 43,"ffcc00", "");
    	insert(org, 44,"ffcc00", "");
    	insert(org, 45,"009470", "XiangGangYouZheng");
    	insert(org, 46,"d2261a", "");
    	insert(org, 47,"e32d22", "NuoWeiYouZheng");
    	insert(org, 48,"7bc144", "");
    	insert(org, 49,"ffcc00", "DHL(NuoWei)");
    	insert(org, 50,"ffcc00", "DHL(RuiShi)");
    	insert(org, 51,"fe8805", "AnJieKuaiDi");
    	insert(org, 52,"005ca2", "LianHaoTongKuaiYun");
    	insert(org, 53,"037c56", "GuangZhouYouZhengWuLiu");
    	insert(org, 54,"f97708", "DaTianWuLiu");
    	insert(org, 55,"0983d8", "YuanFeiHangWuLiu");
    	insert(org, 56,"252a6c", "ChangYuWuLiu");
    	insert(org, 57,"00381f", "XinBangWuLiu");
    	insert(org, 58,"037449", "JiaYiWuLiu");
    	insert(org, 59,"3c385d", "YuanChengWuLiu");
    	insert(org, 60,"009ef9", "ShengFengWuLiu");
    	insert(org, 61,"f28125", "TianDeHuaYuKuaiYun");
    	insert(org, 62,"00512d", "ZhongYouWuLiu");
    	insert(org, 63,"153063", "ZhongTieKuaiYun");
    	insert(org, 64,"004aef", "ChengHuiWuLiu");
    	insert(org, 65,"ff6600", "HeLanYouZheng Post NL");
    	insert(org, 66,"fd0a0a", "YiSeLieYouZheng");
    	insert(org, 67,"f78411", "ELuoSiYouZheng");
    	insert(org, 68,"f78411", "EMS(ELuoSi)");
    	insert(org, 69,"993333", "KuaiMaSuDi");
    	insert(org, 70,"5B92E5", "RuiDianYouZheng");
    	insert(org, 71,"fd2607", "JiaNaDaYouZheng");
    	insert(org, 72,"ffcc00", "DHL(HeLan)");
    	insert(org, 73,"ffcc00", "DHL(ELuoShi)");
    	insert(org, 74,"3929c8", "");
    	insert(org, 75,"ffd204", "");
    	insert(org, 76,"4dab27", "DaRongHuoYun");
    	insert(org, 77,"fdd502", "HeiMaoZhaiJiBian");
    	insert(org, 78,"33a4c2", "TaiWanZhaiPeiTong");
    	insert(org, 79,"195611", "ZhongHuaYouZheng");
    	insert(org, 80,"525878", "XinZhuHuoYun");
    	insert(org, 81,"1486ff", "ZhongTongDaYing");
    	insert(org, 82,"fde92b", "BaXiYouZheng");
    	insert(org, 83,"0176BB", "AAEMeiYaKuaiDi");
    	insert(org, 84,"21409A", "OCSOuXiAiSi");
    	insert(org, 85,"041269", "");
    	insert(org, 86,"cc0000", "EMS(RiBen)");
    	insert(org, 87,"cc0000", "RiBenYouZheng Morning 10 Overnight Mail");
    	insert(org, 88,"cc0000", "RiBenYouZheng GuaHaoXing");
    	insert(org, 89,"cc0000", "RiBenYouZheng BaoGuo");
    	insert(org, 90,"ffcc00", "DHL(RiBen)");
    	insert(org, 91,"c2323b", "BianLiDai");
    	insert(org, 92,"ed3024", "HanGuoYouZheng(GuoJi.)");
    	insert(org, 93,"8d8e8f", "");
    	insert(org, 94,"fdca00", "XiBanYaYouZheng");
    	insert(org, 95,"650198", "Fedex YingGuo");
    	insert(org, 96,"e5002a", "DPD YingGuo");
    	insert(org, 97,"044e99", "XiLaYouZheng");
    	insert(org, 98,"c10000", "");
    	insert(org, 99,"ff9000", "FenLanYouZheng");
    	insert(org, 100,"001090", "GuDeGuoJiKuaiDi");
    	insert(org, 101,"233374", "");
    	insert(org, 102,"650198", "Fedex ZhongGuo");
    	insert(org, 103,"28156f", "GuangDongYunTong(ZhongGang)KuaiDi");
    	insert(org, 104,"33a4c2", "7-11JiaoHuoBian");
    	insert(org, 105,"176EA3", "BaiLiKuaiDi");
    	insert(org, 106,"07245E", "HuanShiBiLan");
    	insert(org, 107,"ffcc00", "DHL(FaGuo)");
    	insert(org, 108,"E5630E", "");
    	insert(org, 109,"18A2D6", "ChongQiangHuaYu");
    	insert(org, 110,"000c5a", "RiTongKuaiDi");
    	insert(org, 111,"F79642", "HuaMeiHangYun");
    	insert(org, 112,"473C99", "ChaoFengKuaiDi");
    	insert(org, 113,"ffcc00", "LiDaoWanYouZheng");
    	insert(org, 114,"0092ad", "");
    	insert(org, 115,"1008bd", "");
    	insert(org, 116,"c60018", "XinJiaPoYouZheng");
    	insert(org, 117,"e71c21", "");
    	insert(org, 118,"00458c", "");
    	insert(org, 119,"ef4521", "");
    	insert(org, 120,"ff9730", "EZShipBianLiPei");
    	insert(org, 121,"005da5", "");
    	insert(org, 122,"ff0000", "");
    	insert(org, 123,"006dd6", "HaSaKeSiTanYouZheng");
    	insert(org, 124,"ffcc00", "DHL(YiDaLi)");
    	insert(org, 125,"ffcc00", "DHL(XiBanYa)");
    	insert(org, 126,"4a5972", "XinXiLanYouZheng");
    	insert(org, 127,"ffcc00", "DHL(PuTaoYa)");
    	insert(org, 128,"ffcc00", "DHL(JiaNaDa)");
    	insert(org, 129,"f1000d", "");
    	insert(org, 130,"175433", "");
    	insert(org, 131,"013435", "");
    	insert(org, 132,"e41300", "AoDaLiYaYouZheng");
    	insert(org, 133,"00519e", "FaGuoYouZheng");
    	insert(org, 134,"E8F505", "YiDaLiYouZheng");
    	insert(org, 135,"D6394A", "GDSK(DeGuo EMS)");
    	insert(org, 136,"CC0001", "DanMaiYouZheng");
    	insert(org, 137,"FFDD00", "AoDiLiYouZheng");
    	insert(org, 138,"EE3224", "");
    	insert(org, 139,"E6263D", "BiLiShiYouZheng");
    	insert(org, 140,"00907F", "");
    	insert(org, 141,"340909", "");
    	insert(org, 142,"003665", "");
    	insert(org, 143,"ED1C24", "");
    	insert(org, 144,"B3B8BA", "");
    	insert(org, 145,"DB001B", "");
    	insert(org, 146,"727374", "");
    	insert(org, 147,"03497D", "CNEGuoJiKuaiDi");
    	insert(org, 148,"045e94", "DiBiYiGuoJiKuaiDi");
    	insert(org, 149,"ff0300", "YaNuoShiHangKongHuoYun");
    	insert(org, 150,"045BA5", "");
    	insert(org, 151,"002664", "");
    	insert(org, 152,"00AEEF", "");
    	insert(org, 153,"ff0000", "");
    	insert(org, 154,"ffcc01", "");
    	insert(org, 155,"006f39", "");
    	insert(org, 156,"006e51", "");
    	insert(org, 157,"FE0003", "");
    	insert(org, 158,"39624a", "");
    	insert(org, 159,"0094D3", "");
    	insert(org, 160,"F7821E", "");
    	insert(org, 161,"116FCF", "");
    	insert(org, 162,"FFEC00", "JiSuSuYun");
    	insert(org, 163,"FED100", "YaFengSuDi");
    	insert(org, 164,"2D2153", "UCSHeZhongSuDi");
    	insert(org, 165,"161457", "TaiGuoYouZheng");
    	insert(org, 166,"128D2A", "AiErLanYouZheng");
    	insert(org, 167,"333523", "");
    	insert(org, 168,"D7162A", "");
    	insert(org, 169,"E5630E", "");
    	insert(org, 170,"64A03C", "MoXiGeYouZheng");
    	insert(org, 171,"99cc00", "");
    	insert(org, 172,"f87000", "JiaLiDaTongWuLiu");
    	insert(org, 173,"161745", "");
    	insert(org, 174,"015498", "AGenTingYouZheng");
    	insert(org, 175,"33923a", "ShaTeYouZheng");
    	insert(org, 176,"01622f", "XiongYaLiYouZheng");
    	insert(org, 177,"EC1D25", "BingDaoYouZheng");
    	insert(org, 178,"B90606", "LuoMaNiYaYouZheng");
    	insert(org, 179,"083EA0", "BoLanYouZheng");
    	insert(org, 180,"3b499f", "ZuoChuanJiBian");
    	insert(org, 181,"044e99", "EMS(XiLa)");
    	insert(org, 182,"ff0000", "DB Schenker(NuoWei)");
    	insert(org, 183,"ff7d04", "YinNiYouZheng");
    	insert(org, 184,"ED1C24", "");
    	insert(org, 185,"1E3378", "");
    	insert(org, 186,"FFF400", "LuSenBaoYouZheng");
    	insert(org, 187,"4F071F", "KaTaErYouZheng");
    	insert(org, 188,"DA251C", "BaJiSiTanYouZheng");
    	insert(org, 189,"B22E0E", "JiaNaYouZheng");
    	insert(org, 190,"FABA00", "SiLuoFaKeYouZheng");
    	insert(org, 191,"6963A3", "MiLuYouZheng");
    	insert(org, 192,"E70104", "WuGanDaYouZheng");
    	insert(org, 193,"007CB6", "WuKeLanYouZheng");
    	insert(org, 194,"007CB6", "EMS(WuKeLan)");
    	insert(org, 195,"0055A0", "BaiELuoSiYouZheng");
    	insert(org, 196,"FFD541", "SiLuoWenNiYaYouZheng");
    	insert(org, 197,"015595", "SaiErWeiYaYouZheng");
    	insert(org, 198,"FED000", "KeLuoDiYaYouZheng");
    	insert(org, 199,"FFD864", "BaoJiaLiYaYouZheng");
    	insert(org, 200,"340909", "UPS(ZhongGuo)");
    	insert(org, 201,"008dc8", "YunTongZhongGangWuLiu");
    	insert(org, 202,"ffcc00", "RuiTianSuDi");
    	insert(org, 203,"0093DD", "FanDaKuaiDiGongCi");
    	insert(org, 204,"F89828", "");
    	insert(org, 205,"16447a", "YuanChangKuaiDi");
    	insert(org, 206,"9C2121", "BaBaiLiKuaiDi");
    	insert(org, 207,"0E2760", "JingGuangSuDi");
    	insert(org, 208,"EC1934", "YueFengSuDi");
    	insert(org, 209,"B10D16", "BaiFuDongFang");
    	insert(org, 210,"004749", "FengDaSuDi");
    	insert(org, 211,"F5A10D", "ChengGuangKuaiDi(Flyway)");
    	insert(org, 212,"34B0F5", "JinYueKuaiDi");
    	insert(org, 213,"9EB801", "HuaHuiGuoJiKuaiDi(BHT)");
    	insert(org, 214,"00468E", "JiXianDaWuLiu");
    	insert(org, 215,"BA0000", "");
    	insert(org, 216,"003173", "");
    	insert(org, 217,"fcb800", "");
    	insert(org, 218,"ff0000", "MaErTaYouZheng");
    	insert(org, 219,"E35F12", "YaMeiNiYaYouZheng");
    	insert(org, 220,"84ACDF", "AFuHanYouZheng");
    	insert(org, 221,"F6D532", "AErBaNiYaYouZheng");
    	insert(org, 222,"FF9000", "ASaiBaiJiangYouZheng");
    	insert(org, 223,"ef4521", "");
    	insert(org, 224,"FFD420", "");
    	insert(org, 225,"A40102", "RuFengDa(FanKe)");
    	insert(org, 226,"13338A", "ALianQiuYouZheng");
    	insert(org, 227,"FFE45A", "TuErQiYouZheng");
    	insert(org, 228,"0A91D1", "QuanJiaDianDaoDian");
    	insert(org, 229,"1E094E", "ACSGuoJiKuaiDi");
    	insert(org, 230,"CC0000", "LiBangGuoJiKuaiDi");
    	insert(org, 231,"343434", "GongZhuJiYun");
    	insert(org, 232,"E3252D", "MaLaiXiYaYouZheng");
    	insert(org, 233,"CC0000", "EMS(YueNan)");
    	insert(org, 234,"CA252C", "YinDuYouZheng");
    	insert(org, 235,"0336AC", "EMS(JianPuZ");
    	insert(org, 236,"5E8A4B", "MengJiaLaYouZheng");
    	insert(org, 237,"00A3E6", "BaiMuDaYouZheng");
    	insert(org, 238,"000080", "BoLiWeiYaYouZheng");
    	insert(org, 239,"FFCC00", "BoSiNiYaYouZheng");
    	insert(org, 240,"D2001A", "ZhiLiYouZheng");
    	insert(org, 241,"181F84", "GeLunBiYaYouZheng(4-72)");
    	insert(org, 242,"12456E", "GeSiDaLiJiaYouZheng");
    	insert(org, 243,"FCCC67", "SaiPuLuSiYouZheng");
    	insert(org, 244,"005B9A", "JieKeYouZheng");
    	insert(org, 245,"0071BD", "DuoMiNiKeYouZheng");
    	insert(org, 246,"00487E", "EGuaDuoErYouZheng");
    	insert(org, 247,"00A456", "AiJiYouZheng");
    	insert(org, 248,"ABA900", "FaLuoQunDaoYouZheng");
    	insert(org, 249,"6BA2E5", "FeiJiYouZheng");
    	insert(org, 250,"009B68", "GeLingLanYouZheng");
    	insert(org, 251,"6D6E72", "YueDanYouZheng");
    	insert(org, 252,"ED1B24", "KenNiYaYouZheng");
    	insert(org, 253,"FCB033", "LaTuoWeiYaYouZheng");
    	insert(org, 254,"fdca00", "");
    	insert(org, 255,"FFE500", "MaQiDunYouZheng");
    	insert(org, 256,"EC272E", "MaErDaiFuYouZheng");
    	insert(org, 257,"1F237A", "MoErDuoWaYouZheng");
    	insert(org, 258,"FEB616", "HeiShanYouZheng");
    	insert(org, 259,"1458BB", "MoLuoGeYouZheng");
    	insert(org, 260,"F0B925", "NiRiLiYaYouZheng");
    	insert(org, 261,"0999CE", "BaLaGuiYouZheng");
    	insert(org, 262,"950E0B", "NanFeiYouZheng");
    	insert(org, 263,"008F4C", "SuDanYouZheng");
    	insert(org, 264,"ED1F24", "XuLiYaYouZheng");
    	insert(org, 265,"081D5C", "TuNiSiYouZheng");
    	insert(org, 266,"0C1D8C", "WuLaGuiYouZheng");
    	insert(org, 267,"0068B3", "WuCiBieKeSiTanYouZheng");
    	insert(org, 268,"056D77", "WaNuATuYouZheng");
    	insert(org, 269,"FFDE3A", "YeMenYouZheng");
    	insert(org, 270,"111A86", "JinBaBuWeiYouZheng");
    	insert(org, 271,"EA232A", "AoMenYouZheng");
    	insert(org, 272,"EA232A", "EMS(AoMen)");
    	insert(org, 273,"FFCC00", "YiLangYouZheng");
    	insert(org, 274,"FDE83E", "LiBaNenYouZheng");
    	insert(org, 275,"F3101F", "BuDanYouZheng");
    	insert(org, 276,"D02B05", "YiSuWuLiu");
    	insert(org, 277,"F68C1F", "");
    	insert(org, 278,"EE1A26", "");
    	insert(org, 279,"D71635", "");
    	insert(org, 280,"02259B", "");
    	insert(org, 281,"0856A0", "");
    	insert(org, 282,"8E022D", "");
    	insert(org, 283,"FC8004", "");
    	insert(org, 284,"007DC6", "");
    	insert(org, 285,"198018", "");
    	insert(org, 286,"703882", "");
    	insert(org, 287,"019DE0", "");
    	insert(org, 288,"2C99FE", "");
    	insert(org, 289,"fdca00", "DHL(AoDaLiYa)");
    	insert(org, 290,"fdca00", "DHL(XinXiLan)");
    	insert(org, 291,"D9700C", "QuanFengKuaiDi");
    	insert(org, 292,"fdd502", "ZhaiJiBian(XiangGang)");
    	insert(org, 293,"FF6E0E", "");
    	insert(org, 294,"0099ca", "");
    	insert(org, 295,"010101", "");
    	insert(org, 296,"00A0E6", "");
    	insert(org, 297,"FFCC00", "DaHeYunShu");
    	insert(org, 298,"DA3915", "XiNongYunShu");
    	insert(org, 299,"DA3915", "XiWuYunShu");
    	insert(org, 300,"E20403", "FuShanTongYun");
    	insert(org, 301,"E60013", "RiTongHangKong");
    	insert(org, 302,"00A73C", "DiYiHuoWu");
    	insert(org, 303,"FAC909", "");
    	insert(org, 304,"C11E23", "JingYingSuYun");
    	insert(org, 305,"6C000E", "");
    	insert(org, 306,"932790", "SuDiJia");
    	insert(org, 307,"005DAB", "");
    	insert(org, 308,"E4382C", "");
    	insert(org, 309,"FECC00", "YaLanYouZheng");
    	insert(org, 310,"018901", "AErJiLiYaYouZheng");
    	insert(org, 311,"446595", "NieuweYouZheng");
    	insert(org, 312,"1F7981", "BaHaMaYouZheng");
    	insert(org, 313,"D93830", "BaBaDuoSiYouZheng");
    	insert(org, 314,"990033", "BaLiziYouZheng");
    	insert(org, 315,"DF0F14", "BoziWaNaYouZheng");
    	insert(org, 316,"F40008", "WenLaiYouZheng");
    	insert(org, 317,"FFFFFF", "BuJiNaFaSuoYouZheng");
    	insert(org, 318,"ECCD04", "BuLongDiYouZheng");
    	insert(org, 319,"FFD000", "KaMaiLongYouZheng");
    	insert(org, 320,"F80302", "FoDeJiaoYouZheng");
    	insert(org, 321,"F1BC66", "AiSaiEBiYaYouZheng");
    	insert(org, 322,"3586BB", "ELiTeLiYaYouZheng");
    	insert(org, 323,"0505FE", "GeLuJiYaYouZheng");
    	insert(org, 324,"D20708", "WeiDiMaLaYouZheng");
    	insert(org, 325,"D8474C", "YaMaiJiaYouZheng");
    	insert(org, 326,"FFFFFF", "KeWeiTeYouZheng");
    	insert(org, 327,"FFFFFF", "MaLaWeiYouZheng");
    	insert(org, 328,"FFFFFF", "MaLiYouZheng");
    	insert(org, 329,"298400", "MaoLiTaNiYaYouZheng");
    	insert(org, 330,"CE1126", "MoNaGeYouZheng");
    	insert(org, 331,"83ABB5", "MengGuYouZheng");
    	insert(org, 332,"FFFFFF", "MoSangBiKeYouZheng");
    	insert(org, 333,"E5031B", "NaMiBiYaYouZheng");
    	insert(org, 334,"DE4B3C", "NiBoErYouZheng");
    	insert(org, 335,"3B78D7", "XinKeLiDuoNiYaYouZheng");
    	insert(org, 336,"0753A7", "NiJiaLaGuaYouZheng");
    	insert(org, 337,"00519E", "NiRiErYouZheng");
    	insert(org, 338,"166AA8", "AManYouZheng");
    	insert(org, 339,"385F86", "SaErWaDuoYouZheng");
    	insert(org, 340,"00525A", "ShengMaLiNuoYouZheng");
    	insert(org, 341,"DC3745", "SaiLaLiAngYouZheng");
    	insert(org, 342,"FE0000", "SiLiLanKaYouZheng");
    	insert(org, 343,"6F211F", "SuLiNanYouZheng");
    	insert(org, 344,"565656", "SiWeiShiLanYouZheng");
    	insert(org, 345,"E23838", "TanSangNiYaYouZheng");
    	insert(org, 346,"F7CD23", "DuoGeYouZheng");
    	insert(org, 347,"02712C", "TuKuManSiTanYouZheng");
    	insert(org, 348,"0C807C", "");
    	insert(org, 349,"ff6600", "TNT(AoDaLiYa)");
    	insert(org, 350,"E5630E", "");
    	insert(org, 351,"15487C", "");
    	insert(org, 352,"ED1C24", "");
    	insert(org, 353,"C01920", "GuoTongKuaiDi");
    	insert(org, 354,"E25416", "BaLunZhiKuaiDi");
    	insert(org, 355,"EF7700", "JunDaKuaiDi");
    	insert(org, 356,"000000", "");
    	insert(org, 357,"0F8EF3", "");
    	insert(org, 358,"E67817", "ShangHaiHuaQiKuaiDi");
    	insert(org, 359,"C6E98F", "YuanZhiJieChengKuaiDi");
    	insert(org, 360,"01538D", "FeiTeWuLiu");
    	insert(org, 361,"FFF700", "DSuKuaiDi");
    	insert(org, 362,"003CA0", "ChuanZhiKuaiDi");
    	insert(org, 363,"FE0000", "JiaYunMeiSuDi");
    	insert(org, 364,"009C3A", "PingAnDaTengFeiKuaiDi");
    	insert(org, 365,"2A186E", "QuanChenKuaiDi");
    	insert(org, 366,"0F5A39", "WeiBangGuoJiSuDi");
    	insert(org, 367,"FF6602", "SanTaiSuDi");
    	insert(org, 368,"A235A8", "TongChengWuLiu");
    	insert(org, 369,"AE241C", "YuXinKuaiDi");
    	insert(org, 370,"F03A31", "YuanAnDaKuaiDi");
    	insert(org, 371,"0662AB", "ZhongXinDaKuaiDi");
    	insert(org, 372,"FD8108", "SaiAoDi");
    	insert(org, 373,"667DB1", "DaZhongZuoChuanJiBian");
    	insert(org, 374,"0000A5", "ZhongLianHuoYun");
    	insert(org, 375,"FFAE00", "");
    	insert(org, 376,"E5322C", "WeiNeiRuiLaYouZheng");
    	insert(org, 377,"ff6600", "TNT(YiDaLi)");
    	insert(org, 378,"ffcc00", "DHL(RuiDian)Domestic");
    	insert(org, 379,"007DC3", "");
    	insert(org, 380,"006E3A", "AxisXpressSuYun");
    	insert(org, 381,"007039", "");
    	insert(org, 382,"ff6600", "");
    	insert(org, 383,"0000EE", "");
    	insert(org, 384,"1E9448", "");
    	insert(org, 385,"FFFF40", "");
    	insert(org, 386,"FF9900", "YunBaoGuoJiHuoYun");
    	insert(org, 387,"0062B1", "XinFengWuLiu");
    	insert(org, 388,"192C88", "");
    	insert(org, 389,"ED1C24", "");
    	insert(org, 390,"FF2340", "");
    	insert(org, 391,"EE3338", "");
    	insert(org, 392,"EF8718", "AnNengWuLiu");
    	insert(org, 393,"4B2682", "");
    	insert(org, 394,"2E3192", "");
    	insert(org, 395,"ff0000", "");
    	insert(org, 396,"5591B2", "BeiFangLianHeGuoJiKuaiDi");
    	insert(org, 397,"074465", "XinDaKuaiDi");
    	insert(org, 398,"1C519F", "");
    	insert(org, 399,"8FC73E", "");
    	insert(org, 400,"009ACD", "");
    	insert(org, 401,"3071AD", "");
    	insert(org, 402,"107243", "YiKeMan");
    	insert(org, 403,"5f55ed", "XinHangKuaiDi");
    	insert(org, 404,"5f55ed", "ShangYiYunTong");
    	insert(org, 405,"4A327C", "DiBiYi");
    	// The last id is 406, so companies ends with 407 entries, matching COUNT.
    	insert(org, 406,"F4F4F4", "TianShengGuoJi");

    	// Cleared after the inserts and before any area list is put, so no list from an earlier
    	// refresh is left in the table.
    	list.clear();
    	
    	// Starts empty. The real MARS contents come from shared preferences and are built in
    	// getCompanies, which replaces this empty list.
    	ArrayList<ComObj> MARS = new ArrayList<ComObj>();
		list.put(Area.MARS, MARS);
    	
    	// Eighteen carriers for the GLOBAL area. Every id used in these lists must be below 407,
    	// or companies.get throws during refresh and the remaining areas are never built.
    	ArrayList<ComObj> GLOBAL = new ArrayList<ComObj>();
		// The order of these adds does not set the display order, because the list is sorted just
		// before it is stored. It only decides the order of entries whose sort keys compare equal,
		// since Collections.sort keeps equal elements in their original order.
		GLOBAL.add(companies.get(0));
		GLOBAL.add(companies.get(46));
		GLOBAL.add(companies.get(2));
		GLOBAL.add(companies.get(254));
		GLOBAL.add(companies.get(10));
		GLOBAL.add(companies.get(43));
		GLOBAL.add(companies.get(400));
		GLOBAL.add(companies.get(148));
		GLOBAL.add(companies.get(3));
		GLOBAL.add(companies.get(4));
		GLOBAL.add(companies.get(85));
		GLOBAL.add(companies.get(41));
		GLOBAL.add(companies.get(150));
		GLOBAL.add(companies.get(40));
		GLOBAL.add(companies.get(223));
		GLOBAL.add(companies.get(121));

		GLOBAL.add(companies.get(5));
		GLOBAL.add(companies.get(6));
		// Sorted once here, using the isCn value read at the top of refresh. getCompanies returns
		// area lists as they are and does not sort them again.
		sort(GLOBAL);
		list.put(Area.GLOBAL, GLOBAL);
    	
    	// Twelve entries. Several ids here also appear in other area lists, and every occurrence
    	// points to the same ComObj in companies, so a change made to one object shows in every
    	// list that holds it.
    	ArrayList<ComObj> GERMANY = new ArrayList<ComObj>();
		GERMANY.add(companies.get(153));
		GERMANY.add(companies.get(8));
		GERMANY.add(companies.get(1));
		GERMANY.add(companies.get(44));
		GERMANY.add(companies.get(2));
		GERMANY.add(companies.get(3));
		GERMANY.add(companies.get(135));
		GERMANY.add(companies.get(4));
		GERMANY.add(companies.get(7));
		GERMANY.add(companies.get(293)); 
		GERMANY.add(companies.get(5)); 
		GERMANY.add(companies.get(6));
		sort(GERMANY);
		list.put(Area.GERMANY, GERMANY);
    	
    	// Thirty-three entries, built and sorted the same way as GLOBAL.
    	ArrayList<ComObj> USA = new ArrayList<ComObj>();
		USA.add(companies.get(394));
		USA.add(companies.get(305));
		USA.add(companies.get(83));
		USA.add(companies.get(393));
		USA.add(companies.get(106));
		USA.add(companies.get(105));
		USA.add(companies.get(157));
		USA.add(companies.get(153));
		USA.add(companies.get(9)); 
		USA.add(companies.get(10)); 
		USA.add(companies.get(2));	
		USA.add(companies.get(402));
		USA.add(companies.get(160));
		USA.add(companies.get(154));
		USA.add(companies.get(3));
		USA.add(companies.get(74));
		USA.add(companies.get(152));
		USA.add(companies.get(355));
		USA.add(companies.get(143));
		USA.add(companies.get(158));
		USA.add(companies.get(75));
		USA.add(companies.get(295));
		USA.add(companies.get(161));
		USA.add(companies.get(156));
		USA.add(companies.get(144));
		USA.add(companies.get(159));
		USA.add(companies.get(5));
		USA.add(companies.get(155));
		USA.add(companies.get(164));
		USA.add(companies.get(6));
		USA.add(companies.get(141));
		USA.add(companies.get(11));
		USA.add(companies.get(146));
		sort(USA);
		list.put(Area.USA, USA);
    	
    	// The largest area list, with 103 entries; the blank line in the middle has no effect on
    	// the result.
    	ArrayList<ComObj> CHINA = new ArrayList<ComObj>();
		CHINA.add(companies.get(36));
		CHINA.add(companies.get(29));
		CHINA.add(companies.get(30));
		CHINA.add(companies.get(34));
		CHINA.add(companies.get(13));

		CHINA.add(companies.get(83));
		CHINA.add(companies.get(229));
		CHINA.add(companies.get(392));
		CHINA.add(companies.get(163));
		CHINA.add(companies.get(51));
		CHINA.add(companies.get(23));
		CHINA.add(companies.get(18));
		CHINA.add(companies.get(162));
		CHINA.add(companies.get(354));
		CHINA.add(companies.get(206));
		CHINA.add(companies.get(213));
		CHINA.add(companies.get(105));
		CHINA.add(companies.get(212));
		CHINA.add(companies.get(22));
		CHINA.add(companies.get(56));
		CHINA.add(companies.get(33));
		CHINA.add(companies.get(42));
		CHINA.add(companies.get(103));
		CHINA.add(companies.get(362));
		CHINA.add(companies.get(147));
		CHINA.add(companies.get(372));
		CHINA.add(companies.get(115));
		CHINA.add(companies.get(404));
		CHINA.add(companies.get(109));
		CHINA.add(companies.get(62));
		CHINA.add(companies.get(63));
		CHINA.add(companies.get(405));
		CHINA.add(companies.get(148));
		CHINA.add(companies.get(373));
		CHINA.add(companies.get(361));
		CHINA.add(companies.get(32));
		CHINA.add(companies.get(402));
		CHINA.add(companies.get(209));
		CHINA.add(companies.get(35));
		CHINA.add(companies.get(53));
		CHINA.add(companies.get(276));
		CHINA.add(companies.get(20));
		CHINA.add(companies.get(14));
		CHINA.add(companies.get(54));
		CHINA.add(companies.get(203));
		CHINA.add(companies.get(26));
		CHINA.add(companies.get(210));
		CHINA.add(companies.get(3));
		CHINA.add(companies.get(102));
		CHINA.add(companies.get(24));
		CHINA.add(companies.get(360));
		CHINA.add(companies.get(74));
		CHINA.add(companies.get(4));
		CHINA.add(companies.get(353));
		CHINA.add(companies.get(100));
		CHINA.add(companies.get(61));
		CHINA.add(companies.get(358));
		CHINA.add(companies.get(15));
		CHINA.add(companies.get(58));
		CHINA.add(companies.get(214));
		CHINA.add(companies.get(363));
		CHINA.add(companies.get(172));
		CHINA.add(companies.get(207));
		CHINA.add(companies.get(19));
		CHINA.add(companies.get(386));
		CHINA.add(companies.get(230));
		CHINA.add(companies.get(52));
		CHINA.add(companies.get(16));
		CHINA.add(companies.get(368));
		CHINA.add(companies.get(84));
		CHINA.add(companies.get(364));
		CHINA.add(companies.get(28));
		CHINA.add(companies.get(231));
		CHINA.add(companies.get(365));
		CHINA.add(companies.get(291));
		CHINA.add(companies.get(69));
		CHINA.add(companies.get(202));
		CHINA.add(companies.get(225));
		CHINA.add(companies.get(366));
		CHINA.add(companies.get(367));
		CHINA.add(companies.get(60));
		CHINA.add(companies.get(64));
		CHINA.add(companies.get(387));
		CHINA.add(companies.get(25));
		CHINA.add(companies.get(21));
		CHINA.add(companies.get(12));
		CHINA.add(companies.get(5));
		CHINA.add(companies.get(27));
		CHINA.add(companies.get(164));
		CHINA.add(companies.get(6));
		CHINA.add(companies.get(200));
		CHINA.add(companies.get(17));
		CHINA.add(companies.get(370));
		CHINA.add(companies.get(149));
		CHINA.add(companies.get(55));
		CHINA.add(companies.get(359));
		CHINA.add(companies.get(201));
		CHINA.add(companies.get(205));
		CHINA.add(companies.get(369));
		CHINA.add(companies.get(208));
		CHINA.add(companies.get(371));
		CHINA.add(companies.get(31));
		CHINA.add(companies.get(81));

		sort(CHINA);
		list.put(Area.CHINA, CHINA); 

    	// Thirty-five entries. An id can appear in several areas: 229 is here, in CHINA and in
    	// HONGKONG, and all three lists share its one object.
    	ArrayList<ComObj> TAIWAN = new ArrayList<ComObj>();
		TAIWAN.add(companies.get(229));
		TAIWAN.add(companies.get(163));
		TAIWAN.add(companies.get(212));
		TAIWAN.add(companies.get(112));
		TAIWAN.add(companies.get(374));
		TAIWAN.add(companies.get(104));
		TAIWAN.add(companies.get(120));
		TAIWAN.add(companies.get(37));
		TAIWAN.add(companies.get(148));
		TAIWAN.add(companies.get(78));
		TAIWAN.add(companies.get(35));
		TAIWAN.add(companies.get(276));
		TAIWAN.add(companies.get(228));
		TAIWAN.add(companies.get(203));
		TAIWAN.add(companies.get(3));
		TAIWAN.add(companies.get(80));
		TAIWAN.add(companies.get(403));
		TAIWAN.add(companies.get(110));
		TAIWAN.add(companies.get(230));
		TAIWAN.add(companies.get(91));
		TAIWAN.add(companies.get(396));
		TAIWAN.add(companies.get(79));
		TAIWAN.add(companies.get(231));
		TAIWAN.add(companies.get(397));
		TAIWAN.add(companies.get(306));
		TAIWAN.add(companies.get(29));
		TAIWAN.add(companies.get(77));
		TAIWAN.add(companies.get(76));
		TAIWAN.add(companies.get(5)); 
		TAIWAN.add(companies.get(406)); 
		TAIWAN.add(companies.get(111));
		TAIWAN.add(companies.get(6)); 
		TAIWAN.add(companies.get(57));
		TAIWAN.add(companies.get(59));
		TAIWAN.add(companies.get(31));
		sort(TAIWAN);
		list.put(Area.TAIWAN, TAIWAN);

    	// Twenty-six entries.
    	ArrayList<ComObj> HONGKONG = new ArrayList<ComObj>();
		HONGKONG.add(companies.get(229));
		HONGKONG.add(companies.get(163));
		HONGKONG.add(companies.get(380));
		HONGKONG.add(companies.get(115));
		HONGKONG.add(companies.get(38));
		HONGKONG.add(companies.get(148));
		HONGKONG.add(companies.get(35));
		HONGKONG.add(companies.get(272));
		HONGKONG.add(companies.get(276));
		HONGKONG.add(companies.get(203));
		HONGKONG.add(companies.get(26));
		HONGKONG.add(companies.get(3));
		HONGKONG.add(companies.get(45));
		HONGKONG.add(companies.get(207));
		HONGKONG.add(companies.get(230));
		HONGKONG.add(companies.get(271));
		HONGKONG.add(companies.get(28));
		HONGKONG.add(companies.get(231));
		HONGKONG.add(companies.get(29));
		HONGKONG.add(companies.get(292));
		HONGKONG.add(companies.get(304));
		HONGKONG.add(companies.get(5));
		HONGKONG.add(companies.get(6));
		HONGKONG.add(companies.get(201));
		HONGKONG.add(companies.get(208));
		HONGKONG.add(companies.get(31));
		sort(HONGKONG);
		list.put(Area.HONGKONG, HONGKONG);

    	// Seven entries.
    	ArrayList<ComObj> Spain = new ArrayList<ComObj>();
		Spain.add(companies.get(303));
		Spain.add(companies.get(125));
		Spain.add(companies.get(3));
		Spain.add(companies.get(118));
		Spain.add(companies.get(119));
		Spain.add(companies.get(94));
		Spain.add(companies.get(6));
		sort(Spain);
		list.put(Area.Spain, Spain);
    	
    	// Eight entries.
    	ArrayList<ComObj> SWISS = new ArrayList<ComObj>();
		SWISS.add(companies.get(50));
		SWISS.add(companies.get(2));
		SWISS.add(companies.get(3));
		SWISS.add(companies.get(4));
		SWISS.add(companies.get(7));
		SWISS.add(companies.get(39));
		SWISS.add(companies.get(5));
		SWISS.add(companies.get(6));
		sort(SWISS);
		list.put(Area.SWISS, SWISS);
    	
    	// Twenty-two entries.
    	ArrayList<ComObj> GREATBRITAIN = new ArrayList<ComObj>();
		GREATBRITAIN.add(companies.get(151));
		GREATBRITAIN.add(companies.get(130));
		GREATBRITAIN.add(companies.get(356));
		GREATBRITAIN.add(companies.get(2));
		GREATBRITAIN.add(companies.get(96));
		GREATBRITAIN.add(companies.get(3));
		GREATBRITAIN.add(companies.get(95));
		GREATBRITAIN.add(companies.get(4));
		GREATBRITAIN.add(companies.get(7));
		GREATBRITAIN.add(companies.get(294));
		GREATBRITAIN.add(companies.get(131));
		GREATBRITAIN.add(companies.get(216));
		GREATBRITAIN.add(companies.get(277));
		GREATBRITAIN.add(companies.get(379));
		GREATBRITAIN.add(companies.get(41));
		GREATBRITAIN.add(companies.get(40));
		GREATBRITAIN.add(companies.get(5));
		GREATBRITAIN.add(companies.get(382));
		GREATBRITAIN.add(companies.get(357));
		GREATBRITAIN.add(companies.get(138));
		GREATBRITAIN.add(companies.get(6));
		GREATBRITAIN.add(companies.get(171));
		sort(GREATBRITAIN);
		list.put(Area.GREATBRITAIN, GREATBRITAIN);
    	
    	// Eleven entries.
    	ArrayList<ComObj> Norway = new ArrayList<ComObj>();
		Norway.add(companies.get(182));
		Norway.add(companies.get(49));
		Norway.add(companies.get(2));
		Norway.add(companies.get(3));
		Norway.add(companies.get(4));
		Norway.add(companies.get(7));
		Norway.add(companies.get(47));
		Norway.add(companies.get(48));
		Norway.add(companies.get(5));
		Norway.add(companies.get(101));
		Norway.add(companies.get(6));
		sort(Norway);
		list.put(Area.Norway, Norway);
    	
    	// Nine entries.
    	ArrayList<ComObj> NETHERLAND = new ArrayList<ComObj>();
		NETHERLAND.add(companies.get(72));
		NETHERLAND.add(companies.get(2));
		NETHERLAND.add(companies.get(3));
		NETHERLAND.add(companies.get(4));
		NETHERLAND.add(companies.get(7));
		NETHERLAND.add(companies.get(204));
		NETHERLAND.add(companies.get(5));
		NETHERLAND.add(companies.get(65));
		NETHERLAND.add(companies.get(6));
		sort(NETHERLAND);
		list.put(Area.NETHERLAND, NETHERLAND);
    	
    	// Five entries, the smallest list built here apart from the empty MARS list.
    	ArrayList<ComObj> RUSSIA = new ArrayList<ComObj>();
		RUSSIA.add(companies.get(73));
		RUSSIA.add(companies.get(68));
		RUSSIA.add(companies.get(3));
		RUSSIA.add(companies.get(67));
		RUSSIA.add(companies.get(6));
		sort(RUSSIA);
		list.put(Area.RUSSIA, RUSSIA);
    	
    	// Sixteen entries.
    	ArrayList<ComObj> JAPAN = new ArrayList<ComObj>();
		JAPAN.add(companies.get(302));
		JAPAN.add(companies.get(90));
		JAPAN.add(companies.get(3));
		JAPAN.add(companies.get(300));
		JAPAN.add(companies.get(296));
		JAPAN.add(companies.get(86));
		JAPAN.add(companies.get(87));
		JAPAN.add(companies.get(88));
		JAPAN.add(companies.get(89));
		JAPAN.add(companies.get(84));
		JAPAN.add(companies.get(180));
		JAPAN.add(companies.get(299));
		JAPAN.add(companies.get(298));
		JAPAN.add(companies.get(301));
		JAPAN.add(companies.get(297));
		JAPAN.add(companies.get(6));
		sort(JAPAN);
		list.put(Area.JAPAN, JAPAN);
    	
    	// Seven entries.
    	ArrayList<ComObj> FRANCE = new ArrayList<ComObj>();
		FRANCE.add(companies.get(133));
		FRANCE.add(companies.get(108));
		FRANCE.add(companies.get(107));
		FRANCE.add(companies.get(3));
		FRANCE.add(companies.get(169));
		FRANCE.add(companies.get(350));
		FRANCE.add(companies.get(6));
		sort(FRANCE);
		list.put(Area.FRANCE, FRANCE);
    	
    	// Nine entries.
    	ArrayList<ComObj> ITALY = new ArrayList<ComObj>();
		ITALY.add(companies.get(168));
		ITALY.add(companies.get(124));
		ITALY.add(companies.get(3));
		ITALY.add(companies.get(217));
		ITALY.add(companies.get(351));
		ITALY.add(companies.get(134));
		ITALY.add(companies.get(121));
		ITALY.add(companies.get(377));
		ITALY.add(companies.get(6));
		sort(ITALY);
		list.put(Area.ITALY, ITALY);

    	// Six entries.
    	ArrayList<ComObj> Portugal = new ArrayList<ComObj>();
		Portugal.add(companies.get(117));
		Portugal.add(companies.get(127));
		Portugal.add(companies.get(3));
		Portugal.add(companies.get(118));
		Portugal.add(companies.get(119));
		Portugal.add(companies.get(6));
		sort(Portugal);
		list.put(Area.Portugal, Portugal);

    	// Eleven entries.
    	ArrayList<ComObj> CANADA = new ArrayList<ComObj>();
		CANADA.add(companies.get(167));
		CANADA.add(companies.get(142));
		CANADA.add(companies.get(71));
		CANADA.add(companies.get(128));
		CANADA.add(companies.get(3));
		CANADA.add(companies.get(398));
		CANADA.add(companies.get(381));
		CANADA.add(companies.get(129));
		CANADA.add(companies.get(164));
		CANADA.add(companies.get(6));
		CANADA.add(companies.get(11));
		sort(CANADA);
		list.put(Area.CANADA, CANADA);
    	
    	// Thirteen entries.
    	ArrayList<ComObj> NorthAmerica = new ArrayList<ComObj>();
		NorthAmerica.add(companies.get(308));
		NorthAmerica.add(companies.get(307));
		NorthAmerica.add(companies.get(312));
		NorthAmerica.add(companies.get(313));
		NorthAmerica.add(companies.get(314));
		NorthAmerica.add(companies.get(237));
		NorthAmerica.add(companies.get(242));
		NorthAmerica.add(companies.get(245));
		NorthAmerica.add(companies.get(250));
		NorthAmerica.add(companies.get(324));
		NorthAmerica.add(companies.get(170));
		NorthAmerica.add(companies.get(336));
		NorthAmerica.add(companies.get(339));
		sort(NorthAmerica);
		list.put(Area.NorthAmerica, NorthAmerica);
    	
    	// Ten entries.
    	ArrayList<ComObj> SouthAmerica = new ArrayList<ComObj>();
		SouthAmerica.add(companies.get(174));
		SouthAmerica.add(companies.get(238));
		SouthAmerica.add(companies.get(82));
		SouthAmerica.add(companies.get(240));
		SouthAmerica.add(companies.get(241));
		SouthAmerica.add(companies.get(246));
		SouthAmerica.add(companies.get(311));
		SouthAmerica.add(companies.get(191));
		SouthAmerica.add(companies.get(343));
		SouthAmerica.add(companies.get(376));
		sort(SouthAmerica);
		list.put(Area.SouthAmerica, SouthAmerica);
    	
    	// Forty-six entries.
    	ArrayList<ComObj> Europe = new ArrayList<ComObj>();
		Europe.add(companies.get(309));
		Europe.add(companies.get(221));
		Europe.add(companies.get(137));
		Europe.add(companies.get(195));
		Europe.add(companies.get(139));
		Europe.add(companies.get(239));
		Europe.add(companies.get(199));
		Europe.add(companies.get(388));
		Europe.add(companies.get(173));
		Europe.add(companies.get(198));
		Europe.add(companies.get(243));
		Europe.add(companies.get(244));
		Europe.add(companies.get(136));
		Europe.add(companies.get(395));
		Europe.add(companies.get(400));
		Europe.add(companies.get(378));
		Europe.add(companies.get(181));
		Europe.add(companies.get(194));
		Europe.add(companies.get(248));
		Europe.add(companies.get(99));
		Europe.add(companies.get(323));
		Europe.add(companies.get(97));
		Europe.add(companies.get(176));
		Europe.add(companies.get(98));
		Europe.add(companies.get(177));
		Europe.add(companies.get(166));
		Europe.add(companies.get(123));
		Europe.add(companies.get(253));
		Europe.add(companies.get(113));
		Europe.add(companies.get(186));
		Europe.add(companies.get(255));
		Europe.add(companies.get(218));
		Europe.add(companies.get(257));
		Europe.add(companies.get(330));
		Europe.add(companies.get(258));
		Europe.add(companies.get(179));
		Europe.add(companies.get(178));
		Europe.add(companies.get(340));
		Europe.add(companies.get(197));
		Europe.add(companies.get(190));
		Europe.add(companies.get(196));
		Europe.add(companies.get(227));
		Europe.add(companies.get(70));
		Europe.add(companies.get(39));
		Europe.add(companies.get(193));
		Europe.add(companies.get(352));

		sort(Europe);
		list.put(Area.Europe, Europe);
    	
    	// Thirty-five entries.
    	ArrayList<ComObj> Asia = new ArrayList<ComObj>();
		Asia.add(companies.get(389));
		Asia.add(companies.get(220));
		Asia.add(companies.get(390));
		Asia.add(companies.get(222));
		Asia.add(companies.get(236));
		Asia.add(companies.get(275));
		Asia.add(companies.get(316));
		Asia.add(companies.get(384));
		Asia.add(companies.get(399));
		Asia.add(companies.get(383));
		Asia.add(companies.get(235));
		Asia.add(companies.get(233));
		Asia.add(companies.get(114));
		Asia.add(companies.get(122));
		Asia.add(companies.get(219));
		Asia.add(companies.get(185));
		Asia.add(companies.get(385));
		Asia.add(companies.get(92));
		Asia.add(companies.get(232));
		Asia.add(companies.get(234));
		Asia.add(companies.get(183));
		Asia.add(companies.get(256));
		Asia.add(companies.get(331));
		Asia.add(companies.get(334));
		Asia.add(companies.get(338));
		Asia.add(companies.get(116));
		Asia.add(companies.get(391));
		Asia.add(companies.get(342));
		Asia.add(companies.get(188));
		Asia.add(companies.get(165));
		Asia.add(companies.get(184));
		Asia.add(companies.get(347));
		Asia.add(companies.get(267));
		Asia.add(companies.get(215));
		Asia.add(companies.get(269));
		sort(Asia);
		list.put(Area.Asia, Asia);
    	
    	// Thirty-two entries.
    	ArrayList<ComObj> Africa = new ArrayList<ComObj>();
		Africa.add(companies.get(310));
		Africa.add(companies.get(315));
		Africa.add(companies.get(317));
		Africa.add(companies.get(318));
		Africa.add(companies.get(319));
		Africa.add(companies.get(320));
		Africa.add(companies.get(247));
		Africa.add(companies.get(322));
		Africa.add(companies.get(321));
		Africa.add(companies.get(189));
		Africa.add(companies.get(325));
		Africa.add(companies.get(252));
		Africa.add(companies.get(327));
		Africa.add(companies.get(328));
		Africa.add(companies.get(329));
		Africa.add(companies.get(259));
		Africa.add(companies.get(332));
		Africa.add(companies.get(333));
		Africa.add(companies.get(337));
		Africa.add(companies.get(260));
		Africa.add(companies.get(261));
		Africa.add(companies.get(341));
		Africa.add(companies.get(262));
		Africa.add(companies.get(263));
		Africa.add(companies.get(344));
		Africa.add(companies.get(264));
		Africa.add(companies.get(345));
		Africa.add(companies.get(346));
		Africa.add(companies.get(265));
		Africa.add(companies.get(192));
		Africa.add(companies.get(266));
		Africa.add(companies.get(270));
		sort(Africa);
		list.put(Area.Africa, Africa);
    	
    	// Nine entries.
    	ArrayList<ComObj> MiddleEast = new ArrayList<ComObj>();
		MiddleEast.add(companies.get(226));
		MiddleEast.add(companies.get(66));
		MiddleEast.add(companies.get(273));
		MiddleEast.add(companies.get(251));
		MiddleEast.add(companies.get(326));
		MiddleEast.add(companies.get(274));
		MiddleEast.add(companies.get(187));
		MiddleEast.add(companies.get(175));
		MiddleEast.add(companies.get(401));
		sort(MiddleEast);
		list.put(Area.MiddleEast, MiddleEast);

    	// Twenty-seven entries. It is the last area built, so a failure in any list above means
    	// this one is never put.
    	ArrayList<ComObj> Oceania = new ArrayList<ComObj>();
		Oceania.add(companies.get(278));
		Oceania.add(companies.get(140));
		Oceania.add(companies.get(132));
		Oceania.add(companies.get(279));
		Oceania.add(companies.get(145));
		Oceania.add(companies.get(289));
		Oceania.add(companies.get(290));
		Oceania.add(companies.get(280));
		Oceania.add(companies.get(375));
		Oceania.add(companies.get(281));
		Oceania.add(companies.get(3));
		Oceania.add(companies.get(249));
		Oceania.add(companies.get(211));
		Oceania.add(companies.get(282));
		Oceania.add(companies.get(283));
		Oceania.add(companies.get(284));
		Oceania.add(companies.get(335));
		Oceania.add(companies.get(285));
		Oceania.add(companies.get(224));
		Oceania.add(companies.get(126));
		Oceania.add(companies.get(286));
		Oceania.add(companies.get(287));
		Oceania.add(companies.get(349));
		Oceania.add(companies.get(348)); 
		Oceania.add(companies.get(288));
		Oceania.add(companies.get(164));
		Oceania.add(companies.get(268));
		sort(Oceania);
		list.put(Area.Oceania, Oceania);

    	// Reached only when every insert and companies.get call above has succeeded. An exception
    	// earlier leaves the flag at its previous value.
    	loaded = true;
    }
    
    /**
     * Builds one ComObj and appends it, so a carrier's position in companies equals the number of
     * inserts made since the last clear. value is both the id stored on the object and the index
     * into org for its label.
     */
    private static void insert(String[] org, int value, String color, String pinyin) {
		ComObj obj = new ComObj();
		obj.setLabel(org[value]);
		obj.setValue(value);
		obj.setColor(color);
		obj.setPinyin(pinyin);
		companies.add(obj);
    }

	/**
	 * Returns the shared list itself, not a copy. Adding, removing or reordering entries through
	 * it breaks the position-equals-id rule that getCompanyName and the area lookups rely on.
	 */
	public ArrayList<ComObj> list() {
		return companies;
	}

	/**
	 * Sorts the given list in place by a case-insensitive key: the ChineseHelper.GetPY strings
	 * when isCn is true, and the labels otherwise. It is used for every area list, the MARS list
	 * and the full sorted copy.
	 */
	public static void sort(ArrayList<ComObj> list) {
		// Collections.sort is stable, so carriers whose keys compare equal ignoring case keep
		// their insertion order. For example, two labels that differ only in letter case stay in
		// the order they were added.
		Collections.sort(list, new Comparator<ComObj>() {
			@Override
			public int compare(final ComObj s1, final ComObj s2) {
				
				int c;
				
				// isCn is read on every comparison, so only its value during this call affects the
				// order.
				if(isCn) {
					c = ChineseHelper.GetPY(s1).compareToIgnoreCase(ChineseHelper.GetPY(s2));
				} else {
					c = s1.getLabel().compareToIgnoreCase(s2.getLabel());					
				}
				
				return c;
			}
		});
	}
	
	/**
	 * Size of the full list: 407 after a refresh, and 0 before any refresh has run.
	 */
	public int count() {
		return companies.size();
	}
	
	/**
	 * Finds the carrier by position, relying on position being equal to id. An id outside 0 to
	 * count()-1 throws IndexOutOfBoundsException.
	 */
	public String getCompanyName(int companyid) {
		return companies.get(companyid).getLabel();
	}
	
	/**
	 * Returns the color string exactly as it was passed to insert. Letter case differs between
	 * entries, so comparing two colors needs a case-insensitive comparison.
	 */
	public String getCompanyColor(int companyid) {
		return companies.get(companyid).getColor();
	}
	
	/**
	 * Adds one id to the separator-joined id string stored under Const.KEY_MARS in default shared
	 * preferences, unless the id is already there. The stored string keeps the order in which ids
	 * were added; getCompanies sorts them only when it reads them back.
	 */
	public void appendMarsValue(Context ctx, int company) {

		// Must match the separator that getMars splits on: the two characters '<' and '>'.
		final String SEPARATOR = "<>";
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
		// A missing key reads as an empty string, which the isEmpty branch below handles.
		String mars = sharedPreferences.getString(Const.KEY_MARS, "");
		
			
		// Wrapping both the stored string and the id in separators makes the search match whole
		// ids only. Example: stored "12<>29" and company 2 give the haystack "<>12<>29<>" and the
		// needle "<>2<>", which is not found, so 2 is appended. Company 29 gives the needle
		// "<>29<>", found at position 4, so nothing is written.
		int pos = (SEPARATOR + mars + SEPARATOR).indexOf(SEPARATOR + company + SEPARATOR);

		if(pos < 0) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			// With nothing stored yet, the id is written alone, for example "5", so the string
			// never starts with a separator. getMars reads a lone id through its single-value
			// branch.
			if(mars.isEmpty()) {
				editor.putString(Const.KEY_MARS, company + "");
	
			} else {
				// Example: stored "12<>29" with company 2 becomes "12<>29<>2".
				editor.putString(Const.KEY_MARS, mars + SEPARATOR + company);
	
			}
	        // commit writes synchronously and returns whether the write succeeded, but that result
	        // is not checked. When the id was already present, nothing is written at all.
	        editor.commit();
		}
	}

	/**
	 * Returns the carrier list for an area. For Area.MARS it rebuilds the list from preferences on
	 * every call, sorts it, and stores it in the area table before returning it. For any other
	 * area it returns the list refresh built. The returned lists are the shared ones, so changes a
	 * caller makes to them last until the next refresh.
	 */
	public ArrayList<ComObj> getCompanies(Context ctx, int area) {
		
		if(area == Area.MARS){
			// Reads the raw stored string and turns it into ids. An empty or missing value gives
			// an empty array, and so an empty list.
			int[] m = getMars(PreferenceManager.getDefaultSharedPreferences(ctx).getString(Const.KEY_MARS, ""));
			ArrayList<ComObj> MARS = new ArrayList<ComObj>();
			for (int i : m) {
				// Each stored id is used directly as an index into companies, so an id at or above
				// count() throws IndexOutOfBoundsException. An id stored twice appears twice in
				// the list.
				MARS.add(companies.get(i));
			}
			sort(MARS);
			// Replacing the table entry means list always holds the newest MARS list. Lists
			// returned by earlier calls are separate objects and keep their old contents.
			list.put(Area.MARS, MARS);
			return list.get(Area.MARS);
		}
		// Hashtable.get returns null for an area key that refresh did not put, so callers must
		// handle null.
		return list.get(area);
	}

	/**
	 * Parses the stored id string into an int array, keeping the stored order. Examples:
	 * "3<>29<>6" gives {3, 29, 6}, "5" gives {5}, and null or "" gives an empty array. A piece
	 * that is not a decimal int throws NumberFormatException to the caller; this includes the
	 * empty first piece left by a leading separator.
	 */
	public int[] getMars(String mars) {
		
		int[] m = new int[0];
		
		if(mars != null && mars.contains("<>")){
			
			// The pattern escapes '<' and so matches the two-character separator literally.
			// String.split drops trailing empty pieces, so "3<>29<>" still gives exactly two ids.
			String[] v = mars.split("\\<>");

			m = new int[v.length];

			int i = 0;
			
			for (String s : v) {
				// Each piece goes through Integer.parseInt in stored order. Spaces are not trimmed
				// first, so a piece such as " 3" throws.
				m[i++] = Integer.parseInt(s);							
			}
		} else if(mars != null && mars.length() > 0){
			
			// There is no separator but there is some text, so the whole string must be a single
			// id. For example, "17" gives {17}.
			m = new int[1];
			
			m[0] = Integer.parseInt(mars);					
		}
		// Stays empty unless one of the branches above parsed something.
		return m;
	}
    /**
     * Maps ids to display names by reading the company_names resource again instead of the ComObj
     * labels, so it works even before refresh has run. The result is parallel to m: out[i] is the
     * name for m[i].
     */
    public String[] getMarsNames(Context context, int[] m) {
    	
    	String[] out = new String[m.length];

    	try {
	    	// Resolved from the context passed here, so the names follow that context's resources
	    	// even if refresh last ran with a different context.
	    	String[] names = context.getResources().getStringArray(R.array.company_names);
			
	    	int i = 0;
	    	for (int j : m) {
	    		// An id outside the array throws inside the try block. Slots filled before it keep
	    		// their names, and the remaining slots stay null.
	    		out[i++] = names[j];
			}
    	} catch (Exception e){
    		// Any exception is shown to the user as a long toast containing its message. The
    		// partly filled array is still returned; nothing is rethrown.
    		AlertFactory.ToastLong(context, "getMarsNames: " + e.getMessage());
    	}
    	// The returned array's length always equals m.length, whether or not the lookup failed.
    	return out;
    }

    
	/**
	 * Returns every carrier in sort-key order, building the copy only when it is empty. The first
	 * call after a refresh copies companies and sorts it; later calls return the same list object
	 * without sorting it again.
	 */
	public ArrayList<ComObj> getCompaniesSort() {
		// Emptiness is the only cache test. Before any refresh, companies is also empty, so each
		// call loops over nothing and returns an empty list.
		if(companiesSort.size() == 0) {
			for (ComObj o : companies) {
				companiesSort.add(o);
			}
			// Sorting a separate list leaves companies in id order, which the index-based lookups
			// depend on.
			sort(companiesSort);
		}
		return companiesSort;
	}

	/**
	 * Keeps the order of the company_values_mars string array instead of sorting. It returns new
	 * ComObj copies, each with that id's value, label and color but no pinyin. Because they are
	 * new objects, changing them does not affect the shared lists.
	 */
	public ArrayList<ComObj> getCompaniesSort(Context ctx) {
		ArrayList<ComObj> tem = new ArrayList<>();

		String[] sort = ctx.getResources().getStringArray(R.array.company_values_mars);
		
		for (String s : sort) {
			// Each resource string must be a decimal id below count(). Otherwise parseInt throws
			// NumberFormatException or companies.get throws IndexOutOfBoundsException.
			int v = Integer.parseInt(s);			
			ComObj o = new ComObj();
			o.setValue(v);
			o.setColor(companies.get(v).getColor());
			o.setLabel(companies.get(v).getLabel());
			tem.add(o);
		}	
		return tem;
	}

	/**
	 * Returns the labels of the sorted copy as an array. getEntryValues returns the ids in the
	 * same order, so entries[p] and the value at p describe the same carrier.
	 */
	public CharSequence[] getEntries() {

		// Called only to build companiesSort when it is empty. Its return value is not needed,
		// because the field itself is read below.
		getCompaniesSort();
		CharSequence[] entries = new CharSequence[companiesSort.size()];
		int p = 0;
		for (final ComObj obj : companiesSort) {
			// Indexes by the counter p instead of using obj. Both walk the same list from the
			// start, so they refer to the same element.
			entries[p] = companiesSort.get(p).getLabel();
			p++;
		}

	    return entries;
	    
	}

	public CharSequence[] getEntryValues() {

		// As in getEntries, this call makes sure companiesSort is filled before it is read by
		// index. Both methods therefore see the same order, as long as no refresh runs between the
		// two calls.
		getCompaniesSort();
		CharSequence[] EntryValues = new CharSequence[companiesSort.size()];
		int p = 0;
		for (final ComObj obj : companiesSort) {
			// The id is turned into its decimal string, for example 29 becomes "29", which
			// Integer.parseInt turns back into the id.
			EntryValues[p] = companiesSort.get(p).getValue()+"";
			p++;
		}

	    return EntryValues;
	}

	/**
	 * Returns false for every company id; the argument is never read.
	 */
	public static boolean needValidate(int company) {
		return false;
	}
    
    
}
