package com.ixrilin.wishbeen.common.common.constants;

import android.os.Environment;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

/**
 * All fields here are static, so the first read of a non-constant field (a path, an array, an
 * error code) runs class initialization, which calls
 * BaseWishBeenApplication.context.getFilesDir(); if context is still null at that moment, that
 * read throws and the class stays unusable.
 */
public class Constants {

    /**
     * Private so that the class only serves as a holder and is never instantiated.
     */
    private Constants() { }

    /**
     * 서버 환경 구분하여 설정하기 위한 기본 타입 선언
     */
    public enum ServerEnv {
        REAL,
        TEST,
        DEV
    }

    /**
     * 디바이스 정보
     */
    public static final String OS_APP_FORMAT = "&osType=android&appType=%s";

    /**
     * domain
     */
    public static final String DOMAIN_KO_KR = ".co.kr";
    /**
     * Domain suffixes keep their leading dot so they append directly onto a host name.
     */
    public static final String DOMAIN_COM = ".com";

    /**
     * 서버 연결, 응답 및 내부 파일 변수
     */
    public static int ERROR_CODE_NO_MEMBER_SESSION = 98;        // 로그인 이전 상태
    /**
     * 98 and 99 sit outside REQUEST_SUCCESS and REQUEST_ERROR, so these error codes never overlap
     * them.
     */
    public static int ERROR_CODE_ON_CONSTRUCTION = 99;          // 에러. 공사중.

    /**
     * These are compile-time constants, so callers copy the value at build time; reading them does
     * not initialize this class, and changing a value needs every caller recompiled.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_ERROR = 1;

    /**
     * 내부 경로
     */
    // 앱 데이터 루트
    private static final String PATH_INTERNAL_DIR_ROOT = BaseWishBeenApplication.context.getFilesDir().getPath() + "/";

    // 외부 그림파일 용 디렉토리 경로
    public static final String PATH_EXTERNAL_DIR_PICTURES = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TravelApp/";

    // 초기 정보관련 내부파일 get 경로
    public static final String PATH_INTERNAL_FILE_INIT_DATA = PATH_INTERNAL_DIR_ROOT + "init_data";
    /**
     * Every internal path is the files directory plus "/" plus a bare name, so these names stay
     * flat files in one directory.
     */
    public static final String PATH_INTERNAL_FILE_VERSION_INFO = PATH_INTERNAL_DIR_ROOT + "version_info";
    public static final String PATH_INTERNAL_FILE_SERVER_ENV = PATH_INTERNAL_DIR_ROOT + "server_env";

    public static final String PATH_INTERNAL_FILE_ON_OFF_STATUS = PATH_INTERNAL_DIR_ROOT + "onOffStatus";

    // 계정 및 유저 정보관련 내부파일 get 경로
    public static final String PATH_INTERNAL_FILE_USER = PATH_INTERNAL_DIR_ROOT + "user";
    public static final String PATH_INTERNAL_FILE_ACCOUNT = PATH_INTERNAL_DIR_ROOT + "account";

    // 운영정책 관련 내부 파일 get 경로
    public static final String PATH_INTERNAL_FILE_CURRENCY_VALUE = PATH_INTERNAL_DIR_ROOT + "currency_value";
    public static final String PATH_INTERNAL_FILE_RECENT_POST_CURRENCY_VALUE = PATH_INTERNAL_DIR_ROOT + "recent_post_currency_value";

    // 최근 검색키워드 관련 내부파일 get 경로
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_PLACE_SIMPLE = PATH_INTERNAL_DIR_ROOT + "recent_keyword_place_simple";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_SPOT = PATH_INTERNAL_DIR_ROOT + "recent_keyword_spot";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_PLAN = PATH_INTERNAL_DIR_ROOT + "recent_keyword_plan";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_USER = PATH_INTERNAL_DIR_ROOT + "recent_keyword_user";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_TAG = PATH_INTERNAL_DIR_ROOT + "recent_keyword_tag";
    public static final String PATH_INTERNAL_FILE_RECENT_KEYWORD_CONTENT = PATH_INTERNAL_DIR_ROOT + "recent_keyword_content";

    // 내부파일용 download 관련 기본 디렉토리 경로
    public static final String PATH_INTERNAL_DIR_DOWNLOAD = PATH_INTERNAL_DIR_ROOT + "download/";

    // 서비스 관련 기본 디렉토리 경로
    public static final String PATH_INTERNAL_DIR_SERVICES = PATH_INTERNAL_DIR_ROOT + "services/";

    // 내부파일용 temp 관련 기본 디렉토리 경로
    public static final String PATH_INTERNAL_DIR_TEMP_ROOT = PATH_INTERNAL_DIR_ROOT + "temp/";
    /**
     * Each temp directory hangs off PATH_INTERNAL_DIR_TEMP_ROOT and ends with "/", so a file name
     * appends directly; with getFilesDir() at "/x/files" this gives "/x/files/temp/download/".
     */
    public static final String PATH_INTERNAL_DIR_TEMP_DOWNLOAD = PATH_INTERNAL_DIR_TEMP_ROOT + "download/";
    public static final String PATH_INTERNAL_DIR_TEMP_UPLOAD = PATH_INTERNAL_DIR_TEMP_ROOT + "upload/";
    public static final String PATH_INTERNAL_DIR_TEMP_EDIT = PATH_INTERNAL_DIR_TEMP_ROOT + "edit/";

    // 플랜 데이터 파일명
    public static final String FILE_NAME_PLAN_DATA = "d3c16a66-ccbd-430c-a22e-fa15f5fdf2af";

    /**
     * 키 파라미터 변수
     */
    public static final int PARAM_VALUE_FETCH_CNT_NOTIFICATION = 100;   // 알림 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_COMMENT = 20;         // 댓글 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_CASH_BACK_LIST = 20;         // 캐시백 플랜 요청 결과 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_CASH_BACK_REQUEST_LIST = 20;         // 캐시백 플랜 요청자 목록 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_CAMPAIGN_LIST = 20;   // 이벤트 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_CURATION = 20;        // 큐레이션 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_MAIN_CURATION = 10;   // 메인 큐레이션 영역 데이터 패치 카운트
    /**
     * The tablet recommend area fetches 20, twice the 10 of the phone main curation area.
     */
    public static final int PARAM_VALUE_FETCH_CNT_MAIN_CURATION_RECOMMEND_TABLET = 20;   // 메인 큐레이션 추천 영역 데이터 패치 카운트 (테블릿)
    public static final int PARAM_VALUE_FETCH_CNT_EXTRA_PLANS = 10;     // 추천 플랜 영역 더보기 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_EXTRA_SPOTS = 10;     // 추천 스팟 영역 더보기 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_PLAN_LIST = 20;       // 플랜 리스트 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_SPOT_LIST = 20;       // 스팟 리스트 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_SPOT_MAP = 50;        // 스팟 지도 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_POST_LIST = 20;       // 포스트 리스트 페이징 데이터 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_SHARED_CONTENT_REVENUES_LIST = 20;  // [내 정보] 공유 컨텐츠 수익 리스트 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_PUBLISHED_PLAN_REVENUES_LIST = 20;  // [내 정보] 공개 플랜 수익 리스트 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_WISHBEEN_POINT_LIST = 20;  // [내 정보] 포인트 히스토리 리스트 패치 카운트
    public static final int PARAM_VALUE_FETCH_CNT_ENABLE_BOOKING_LIST = 30;  // [내 정보] 예매 가능 상품 카운트

    /**
     * Same value as MAP_ZOOME_LEVEL_DEFAULT but a separate constant, so changing one does not move
     * the other.
     */
    public static final float DEFAULT_ZOOME_LEVEL = 16;     // 기본 지도 줌 레벨
    public static final float MAP_ZOOME_LEVEL_DEFAULT = 16;
    /**
     * Two zoom levels above the default of 16.
     */
    public static final float MAP_ZOOME_LEVEL_SPOT_REG = 18;
    /**
     * Also 99, like ERROR_CODE_ON_CONSTRUCTION and REPORT_CONTENT_ETC; these values belong to
     * separate domains and must not be compared with each other.
     */
    public static final int MYSPOT_CATEGORY = 99;       // 마이스팟 category

    public static final String KEY_SCREEN_TYPE = "screen_type";

    /*------------------------ビューリソース------------------------*/
    /**
     * 업로드 이미지 최대 너비
     */
    public static final int MAXIMUM_UPLOAD_IMAGE_WIDTH = 1280;


    /**
     * Request codes must stay unique because results are told apart by this number; 2, 8, 9 and 25
     * are unused. All stay below 0xFFFF, which FragmentActivity requires.
     */
    public static final int ACTIVITY_REQUEST_CD_PLAN_FILTER = 1;
    public static final int ACTIVITY_REQUEST_CD_PLAN_SEARCH = 3;
    public static final int ACTIVITY_REQUEST_CD_SPOT_DETAIL = 4;

    public static final int ACTIVITY_REQUEST_CD_FACEBOOK_ACCESSTOKEN = 5;
    public static final int ACTIVITY_REQUEST_CD_GOOGLE_AUTH_CODE = 6;
    public static final int ACTIVITY_REQUEST_CD_ACCOUNT_REGISTACTIVITY = 7;

    public static final int ACTIVITY_REQUEST_CD_SPOT_SEARCH = 10;
    public static final int ACTIVITY_REQUEST_CD_IMAGE_GALLERY = 11;
    public static final int ACTIVITY_REQUEST_CD_SELECT_CATEGORY1 = 12;
    public static final int ACTIVITY_REQUEST_CD_SELECT_CATEGORY2 = 13;
    public static final int ACTIVITY_REQUEST_CD_SIGN_UP_IMAGE_SELECT = 14;   //회원가입 이미지 선택 요청
    public static final int ACTIVITY_REQUEST_CD_SEARCH_REGION = 15;
    public static final int ACTIVITY_REQUEST_CD_INPUT_MANUAL_ADDRESS = 16;
    public static final int ACTIVITY_REQUEST_CD_SPOT_REGISTRATION = 17;
    public static final int ACTIVITY_REQUEST_CD_SPOT_MODIFICATION = 18;
    public static final int ACTIVITY_REQUEST_CD_LOCALE = 19;

    public static final int ACTIVITY_REQUEST_CD_SPOT_INPUT = 20;

    public static final int ACTIVITY_REQUEST_CD_COST_INPUT = 21;
    public static final int ACTIVITY_REQUEST_CD_TAG_INPUT = 22;
    public static final int ACTIVITY_REQUEST_CD_POST_REGISTRATION = 23;
    public static final int ACTIVITY_REQUEST_CD_POST_SEARCH = 24;
    public static final int ACTIVITY_REQUEST_CD_TIME_PICKER = 26;    // 시간 선택 화면 요청

    public static final int ACTIVITY_REQUEST_CD_EDIT_CONTENT = 27;   //게시물 수정 요청

    public static final int ACTIVITY_REQUEST_CD_REG_BASIC_INFO = 28;         //게시물 수정 요청 기본 정보 화면에서 등록
    public static final int ACTIVITY_REQUEST_CD_EDIT_BASIC_INFO = 29;         //게시물 수정 요청 기본 정보 화면에서 수정

    public static final int ACTIVITY_REQUEST_CD_PROFILE_IMAGE_UPLOAD = 30;   //프로필 이미지 선택 요청
    public static final int ACTIVITY_REQUEST_CD_COVER_IMAGE_UPLOAD = 31;   //커버 이미지 선택 요청

    public static final int ACTIVITY_REQUEST_CD_PICKER = 32;                 //피커 화면 요청

    public static final int ACTIVITY_REQUEST_CD_PLAN_MENU = 33;   //플랜 메뉴 선택 시
    public static final int ACTIVITY_REQUEST_CD_GOOGLE_LOGOUT = 34;   //구글 로그아웃

    public static final int ACTIVITY_REQUEST_CD_TAKE_PICTURE = 35;   //사진찍기 화면
    public static final int ACTIVITY_REQUEST_CD_IMAGE_EDITOR = 36;   //이미지 수정 화면
    public static final int ACTIVITY_REQUEST_CD_IMAGE_CROP = 37;     //이미지 자르기 화면
    public static final int ACTIVITY_REQUEST_CD_ROOM_INFO = 38;     //객실 정보 화면

    /**
     * This value equals ACTIVITY_REQUEST_CD_PLAN_FILTER, but broadcasts and activity results are
     * separate channels, so the two do not collide.
     */
    public static final int COMMON_BROADCAST_CITY_SELECTED = 1;       //도시 선택된것을 받음

    /*------------------------ スポットカテゴリ------------------------*/
    public static int[][] RES_SPOT_CATEGORYS = {
        {R.drawable.ico_spotcat_01_on, R.drawable.ico_spotcat_01_trans, 0xFF5779bf, R.color.event_title_00, R.string.category_sight_short, R.drawable.ico_spot_category_00},
        {R.drawable.ico_spotcat_03_on, R.drawable.ico_spotcat_03_trans, 0xFFf2a531, R.color.event_title_01, R.string.category_food_short, R.drawable.ico_spot_category_01},
        {R.drawable.ico_spotcat_02_on, R.drawable.ico_spotcat_02_trans, 0xFF40a2ca, R.color.event_title_02, R.string.category_sleep_short, R.drawable.ico_spot_category_02},
        {R.drawable.ico_spotcat_00_on, R.drawable.ico_spotcat_00_trans, 0xFFd65f4c, R.color.event_title_03, R.string.category_all_short, R.drawable.ico_spot_category_03}
    };

    /**
     * 이동수단 이미지 및 텍스트 리소스 변수
     */
    public static int[] IMG_TRANS = {R.drawable.trf_00, R.drawable.trf_01, R.drawable.trf_02, R.drawable.trf_03, R.drawable.trf_04, R.drawable.trf_05, R.drawable.trf_06, R.drawable.trf_07, R.drawable.trf_08};
    /**
     * Parallel to IMG_TRANS: index i in both arrays is the same means of transport, so both must
     * keep nine entries in the same order.
     */
    public static int[] STR_TRANS = {R.string.trans_airfare, R.string.trans_train, R.string.trans_metro, R.string.trans_bus, R.string.trans_walking, R.string.trans_taxi, R.string.trans_ship, R.string.trans_car, R.string.trans_etc};


    /**
     * 날씨 아이콘 리소스 (낮, 밤, 텍스트)
     */
    public static int[][] WEATHER_ICON_LIST = {
        {R.drawable.wb_01d, R.drawable.wb_01n, R.string.weather_clear_sky},     //01   - 맑음
        {R.drawable.wb_02d, R.drawable.wb_02n, R.string.weather_few_clouds},    //02   - 옅은구름
        {R.drawable.wb_03d, R.drawable.wb_03n, R.string.weather_scattered_clouds},    //03   - 드문드문 구름
        {R.drawable.wb_04d, R.drawable.wb_04n, R.string.weather_bloken_clouds},    //04   - 깨진 구름
        {R.drawable.wb_09d, R.drawable.wb_09n, R.string.weather_shower_rain},    //09   - 소나기
        {R.drawable.wb_10d, R.drawable.wb_10n, R.string.weather_rain},    //10   - 비
        {R.drawable.wb_11d, R.drawable.wb_11n, R.string.weather_thunderstorm},    //11   - 번개를 동반한 폭풍
        {R.drawable.wb_13d, R.drawable.wb_13n, R.string.weather_snow},    //13   - 눈
        {R.drawable.wb_50d, R.drawable.wb_50n, R.string.weather_mist},    //50   - 안개
    };
    /**
     * Two units, read by index 0 or 1; adding an entry means every index used for it must stay in
     * range.
     */
    public static int[] TEMPRATURE_UNIT = {R.drawable.ico_weather_degree_00, R.drawable.ico_weather_degree_01};

    /**
     * 신고 - 기타, 상세 텍스트 포함
     */
    public static final int[][] REPORT_SPOT_CAUSE = {
        {6, R.string.report_cause_spot_1},       //잘못등록
        {1, R.string.report_cause_spot_2},      //중복
        {2, R.string.report_cause_spot_3},      //폐업함
        {3, R.string.report_cause_spot_4},      //유효하지않음
        {4, R.string.report_cause_spot_5},      //가짜 이미지
        {5, R.string.report_cause_spot_99},     //기타
    };
    /**
     * The first column is the report code sent with a choice and must match a REPORT_CONTENT_*
     * value below; the row index is not the code.
     */
    public static final int[][] REPORT_CONTENT_CAUSE = {
        {1, R.string.report_cause_content_1},       //부적절한 내용
        {2, R.string.report_cause_content_2},       //폭력성이 있다
        {3, R.string.report_cause_content_3},       //부적절한 사진
        {4, R.string.report_cause_content_4},       //댓글
        {5, R.string.report_cause_content_5},       //스팸이다
        {99, R.string.report_cause_content_99},       //기타 신고
    };

    /**
     * 장소 신고 상세 값
     */
    public static final int REPORT_SPOT_DUPLICATED = 1;             // 중복 스팟
    public static final int REPORT_SPOT_CLOSED = 2;                 // 폐업하다
    public static final int REPORT_SPOT_INVALID = 3;                // 유효하지 않은 정보
    public static final int REPORT_SPOT_FAKE = 4;                   // 가짜 이미지
    public static final int REPORT_SPOT_ETC = 5;                    // 기타 신고
    /**
     * Code 6 is the first row in REPORT_SPOT_CAUSE, so rows are matched by code, not by position.
     */
    public static final int REPORT_SPOT_WRONG_INFO = 6;              // 잘못된 정보 신고

    /**
     * 컨텐츠 신고 상세 값
     */
    public static final int REPORT_CONTENT_INVALID = 1;             // 부적절한 내용
    public static final int REPORT_CONTENT_VIOLENCE = 2;            // 폭력성이 있다.
    public static final int REPORT_CONTENT_PHOTO = 3;               // 부적절한 사진
    public static final int REPORT_CONTENT_COMMENT = 4;             // 댓글
    public static final int REPORT_CONTENT_SPAM = 5;                // 스팸
    /**
     * ETC is 99, not 6, so content codes are not contiguous and cannot be used as array indexes.
     */
    public static final int REPORT_CONTENT_ETC = 99;                // 기타 신고

    /*------------------------日時選択------------------------*/
    // 기간/일시 선택 관련 키
    public class DatePicker {

        /**
         * Constant strings may live in this inner class because they are compile-time constants;
         * bundle keys must match between the screens that write and read them.
         */
        public static final String KEY_BUNDLE = "DatePicker";
        public static final String KEY_PURPOSE = "purpose";
        public static final String KEY_CURRENT = "current";
        public static final String KEY_ORIGIN = "origin";
        public static final String KEY_PERIOD = "period";
        public static final String KEY_DATE = "date";
        public static final String KEY_TIME = "time";
        public static final String KEY_DURATION = "duration";

        public static final String KEY_ID = "id";
        public static final String KEY_PARAM = "param";

        public static final String KEY_INVALID = "invalid";

        /**
         * Two purposes, 0 and 1; a new purpose needs a value distinct from both.
         */
        public static final int PURPOSE_ADD_SPOT = 0;
        public static final int PURPOSE_MOVE_SPOT = 1;

    }

    // 주변 호텔 검색 URL 형식
    public static final String SEARCH_NEAR_HOTEL_FORMAT_BY_HOTELS_COMBINED = "http://hotels.travelapp%s.example/Hotels/Search?destination=latlon:%s&radius=10km&checkin=%s&checkout=%s&Rooms=1&adults_1=2&pageSize=25&pageIndex=0&sort=MinRate-asc&showSoldOut=false&mapState=expanded=0";
    /**
     * Arguments go in the order check-in, check-out, geo, unlike the previous format, which takes
     * a domain suffix, then a position, then the two dates.
     */
    public static final String SEARCH_NEAR_HOTEL_FORMAT_BY_TRIPBTOZ = "https://travelapp.hotels.example/list?check-in=%s&check-out=%s&rooms=1&room-0-adults=2&room-0-children=0&geo=%s&type=R,P";
}
