/*
 * Gathers the app's shared fixed values in one place: intent and bundle key strings, request and
 * result codes, mode and type flags, size and length limits, and a few lookup tables. Scalar
 * values are compile-time constants, so other code compares against them with == or equals. The
 * tables are plain mutable containers (HashMap, ArrayList, SparseArray, int array). They are
 * filled by static initializers that run once, top to bottom, the first time the class is used, so
 * every table is already full before any outside code can read it. The tables map permission keys
 * to labels and sort ranks, mark member-picking check modes and resource-invalid error codes, list
 * chat function icons, and map transfer modes to download types.
 */
package com.velvovik.cloud;

import android.util.SparseArray;

import com.velvovik.library.IConstant;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every member is static and there are no instance fields or methods, so an instance of this class
 * carries no state of its own.
 */
public class Constants implements IConstant {

    public static final String APPLICATION_PACKAGE_NAME = "com.velvovik.yunku3";
    public static final String BROADCAST_PERMISSION_USER = "broadcast.permission.yunku3";

    public static final int SYSTEM_SETTING_MULTILINE_NUM = 4;

    /**
     * The multi-select modes are 1–5 and the single-select modes below are 14–17, so the ranges
     * never overlap and one int can hold either kind and still be told apart.
     */
    public static final int MULTI_CHECK_MODE_ADD_LIB_MEMBER = 1;
    public static final int MULTI_CHECK_MODE_ADD_GROUP_MEMBER = 2;
    public static final int MULTI_CHECK_MODE_SEND_FILE_TO_COLLEAGUES = 3;
    public static final int MULTI_CHECK_MODE_PUBLISH_NOTICE_RANGE = 4;
    public static final int MULTI_CHECK_MODE_CHANGE_GROUP = 5;

    /**
     * Single-select counterparts of the multi-select modes; a mode of 0 matches none of the nine
     * values.
     */
    public static final int SINGLE_CHECK_MODE_ADD_LIB_DEPARTMENT = 14;
    public static final int SINGLE_CHECK_MODE_TRANSFER_MEMBER = 15;
    public static final int SINGLE_CHECK_MODE_CONTACT_ADD_DEPARTMENT = 16;
    public static final int SINGLE_CHECK_MODE_CONTACT_ADD_MEMBER_INFO_SELECT_DEPARTMENT = 17;


    public static final String INTENT_ACTION_KEEP_SERVICE_ALIVE = "com.velvovik.library.action.KEEP_ALIVE";

    // DATA_KEY
    public static final String PROTOCOL_SCHEME = "yk3p://";
    public static final String EXTRA_IS_LOGIN = "is_login";
    public static final String EXTRA_GROUP_ID = "group_id";
    public static final String EXTRA_GROUP_DATA = "group_data";
    public static final String EXTRA_GROUP_DATAS = "group_datas";
    public static final String EXTRA_MEMBER_DATAS = "member_datas";
    public static final String EXTRA_FAVORITES_ITEM = "favorites_item";
    public static final String EXTRA_FAVORITES_DRAWABLE = "favorites_DRAWABLE";
    public static final String EXTRA_FAVORITES_TEXT = "favorites_text";
    public static final String EXTRA_NAME_ORIGINPATH = "originPath";
    public static final String EXTRA_GALLERY_PIC_ARRAYLIST = "pic_array_list";
    public static final String EXTRA_LOCAL_FILE_PATH = "localFilePath";
    public static final String EXTRA_FILEDATA = "filedata";
    public static final String EXTRA_FILEDATAS = "filedatas";
    public static final String EXTRA_ROLE_DATAS = "role_datas";
    public static final String EXTRA_ROLE_SELECTED_ITEM = "role_selected_item";
    public static final String EXTRA_LIB_LOGOS = "lib_logos";
    public static final String EXTRA_LIB_LOGO_URL = "lib_logo_URL";
    public static final String EXTRA_MEMBER_EMAIL = "member_email";
    public static final String EXTRA_KEY_MOUNT_PROPERTY_DATA = "mount_property_data";
    public static final String EXTRA_SLIDE_TITLE = "slide_title";
    public static final String EXTRA_SLIDE_URL = "slide_url";
    public static final String EXTRA_LIBRARY_FILE_CACHE_SIZE = "file_cache_size";
    public static final String EXTRA_HAS_NOTIFY = "has_notify";
    public static final String EXTRA_KEY_VIEW_FILE_TYPE = "preview_type";

    public static final String EXTRA_KEY_SEARCH_TYPE = "search_type";
    public static final String EXTRA_INIT_LIB = "extra_init_lib";
    public static final String EXTRA_REMIND_MEMBER_TYPE = "remind_member_type";
    public final static String EXTRA_REMIND_RESULT = "remind_persons";
    public static final String EXTRA_REMIND_IS_ALL = "remind_is_all";

    public static final String EXTRA_DIALOG_MESSAGE_DATA = "dialog_message_data";
    public static final String EXTRA_DIALOG_DATA = "dialog_data";
    public static final String EXTRA_KEY_GROUP_DATA = "group_data";
    public static final String EXTRA_KEY_FILE_READ = "file_read";
    public static final String EXTRA_KEY_DEPARTMENT_DELETE = "extra_key_group_delete";
    public static final String EXTRA_CLOUD_LIB_NAME = "name";
    public static final String EXTRA_KEY_MEMBER_DATA = "member_data";

    public static final String EXTRA_MESSAGE_METEDATA = "message_metedata";
    public static final String EXTRA_DIALOG_MESSAGE_UPLOAD_LOCALPATHS = "dialog_message_upload_localpaths";
    public static final String EXTRA_DIALOG_MESSAGE_UPLOAD_LOCALPATH = "dialog_message_upload_localpath";
    public static final String EXTRA_DIALOG_ID = "dialogId";

    public static final String EXTRA_MEMBER_ID = "member_id";
    public static final String EXTRA_MEMBER_IDS = "member_ids";
    public static final String EXTRA_IS_CONTACT_GROUP_SEARCH = "is_contact_group_search";

    public static final String EXTRA_MOUNT_ID = "mount_id";
    public static final String EXTRA_WILL_CREATE_IF_NOT_EXIST = "will_create_if_not_exist";

    public static final String EXTRA_REDIRECT_FILE_PATH = "redirect_file_path";
    public static final String EXTRA_COLLECT_NAME = "collect_name";

    public static final String EXTRA_IS_REDIRECT = "is_redirect";

    public static final String DATA_BASE_AUTHORITY = "com.velvovik.yunku3.downloadprovider";

    public static final String EXTRA_EXIST_MEMBER = "member_in_dialog";
    public static final String EXTRA_EXIST_GROUPS = "exist_groups";
    public static final String EXTRA_GROUPIDS = "groupids";
    public static final String EXTRA_PERMISSION_DATA = "permission_data";

    public static final String EXTRA_FOLDER_ACTION = "folder_action";
    public static final String EXTRA_FOLDER_ACTION_UPLOAD_URIS = "upload_uris";
    public static final String EXTRA_MEMBER_DETAIL_VIEW_FROM_DIALOG = "member_detail_view_from_dialog";
    public static final String EXTRA_MEMBER_DETAIL_VIEW_FROM_LIBRARY = "member_detail_view_from_library";

    public static final String EXTRA_SEND_FILE_TYPE = "send_file_type";
    public static final String EXTRA_SELECT_LIBRARY_FILE_TYPE = "select_library_file_type";
    public static final String EXTRA_LOCAL_PAGE_REFRESH = "extra_local_page_refresh";
    public static final String EXTRA_GALLERY_MODE = "gallery_mode";
    public static final String EXTRA_THUMBNAIL_URL = "localFilePath";

    public static final String FILEMODIFY_URI = "filemodify_uri";

    public static final String EXTRA_APK_UPDATE_VERSION_DATA = "extra_apk_update_version_data";
    public static final String EXTRA_APK_UPDATE_SUCCESS_FILE_NAME = "extra_apk_update_success_file_name";

    public static final String EXTRA_BACK_MESSAGE_VIEW = "back_message_view";

    public static final String EXTRA_FULLPATH = "fullpath";
    public static final String EXTRA_KEY_REFRESH_VIEW = "refresh_view";
    public static final String EXTRA_ADD_GROUP_MEMBER_GROUP_ID = "add_group_member_group_id";
    public static final String EXTRA_DIR = "dir";
    public final static String EXTRA_CHECK_MODE = "check_mode";
    public static final String EXTRA_KEY_PREVIEW_FILE_MODE = "file_detail";
    public static final String EXTRA_DATELINE = "dateline";

    public static final String EXTRA_DIALOG_MESSAGE_NEED_CLEAR_TOP_WHEN_FINISH = "need_clear_when_finish";

    public static final String EXTRA_ENT_ID = "ent_id";

    public static final String EXTRA_LOGIN_ACTION = "register_login";
    public static final String EXTRA_IS_OTHER_METHOD_LOGIN = "is_othermethod_login";

    public static final String EXTRA_LIB_LOGO_VALUE = "lib_logo_values";

    public static final String EXTRA_IS_EXIST_USER = "is_exist_user";

    public static final String EXTRA_LOGIN_USERNAME = "login_username";
    public static final String EXTRA_LOGIN_PASSWORD = "login_password";
    public static final String EXTRA_LOGIN_KEY = "login_key";
    public static final String EXTRA_ORG_ID = "org_id";
    public static final String EXTRA_IS_FRIST_LOGIN_EDIT_PASSWORD = "frist_login_edit_passworg";
    public final static String EXTRA_SITE = "extra_site";

    public static final String EXTRA_ACTION_CHECK_FOR_COMPLETE = "check_for_complete";

    public static final String EXTRA_THIRD_PART_LOGIN = "third_part";

    public static final String FOLDER_ACTION_MOVE = "move";
    public static final String FOLDER_ACTION_COPY = "copy";
    public static final String FOLDER_ACTION_UPLOAD_FILE = "upload_file";
    public static final String FOLDER_ACTION_SELECT_FILE = "select_file";
    public static final String FOLDER_ACTION_DIALOG_SAVE_FILE = "dialog_save_file";
    public static final String EXTRA_MEMBER_NAME = "member_name";

    public static final String LINK_SHARE_ACTION = "shareAction";
    public static final String LINK_SHARE_TITLE = "shareTitle";

    /**
     * Holds six %s slots filled in order by String.format: the link target, the link text, two
     * values shown together in small grey type with four non-breaking spaces between them, one
     * value in lighter grey small type, and a last value in parentheses. Passing fewer than six
     * arguments throws MissingFormatArgumentException; any extra arguments are ignored.
     */
    public static final String EMAIL_LINK_CONTENT_FORMAT = "<a href=\"%s\">%s</a><p><font size=\"2\" color=\"#7f8999\">%s&nbsp;&nbsp;&nbsp;&nbsp;%s</font></p><small><p><font color=\"#bbbbbb\">%s</font></p></small><p>(%s)</p>";

    public static final String SCREEN_PSW_OPEN = "screen_psw_open";
    public static final String SCREEN_PSW_SHUT_DOWN = "screen_psw_close";
    public static final String STATUS_NUMBER_PWD = "number_pwd_status";

    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE = "preview_file_type";

    /**
     * Number and pattern modes have opposite signs, so a stored value of 0 matches neither lock
     * mode.
     */
    public static final int LOCK_MODE_NUMBER = 1; // 数字锁
    public static final int LOCK_MODE_PATTERN = -1; // 图案锁

    public static final String LOCK_MODE = "lockmode";
    public static final String LOCK_HANDLE_CLOSE = "lockclose";
    public static final String LOCK_HANDLE_PATTERN_TO_NUMBER = "pattern_to_number";
    public static final String LOCK_PATTERN_NO_TITLE = "lock_pattern_no_title";

    // 文件类型
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_OTHER = "other";
    /**
     * Short type tags compared as exact, case-sensitive strings; "other" covers anything outside
     * the five named kinds.
     */
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_TXT = "txt";
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_DOC = "doc";
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_MUSIC = "music";
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_IMAGE = "image";
    public static final String EXTRA_KEY_PREVIEW_FILE_TYPE_VIDEO = "video";

    public static final String SEARCH_LIMITS = "search_limits";
    /**
     * The values run 1, 2, 3, 4, so they are not bit flags. For example, 0x01 | 0x02 gives 0x03,
     * which equals SEARCH_LIMITS_CONTACT, so they must be compared one at a time with ==.
     */
    public static final int SEARCH_LIMITS_FILE = 0x01;
    public static final int SEARCH_LIMITS_DISCUSS = 0x02;
    public static final int SEARCH_LIMITS_CONTACT = 0x03;
    public static final int SEARCH_LIMITS_COLLECT = 0x04;

    // APP跳转
    public static final int REQUESTCODE_FROM_IMAGEPICKER = 0x04;
    /**
     * All request codes here are non-negative and below 65536. A negative code means no result is
     * returned, and support-library activities reject codes that use more than the low 16 bits.
     */
    public static final int REQUESTCODE_DIALOG_SETTING_CHANGE = 1213;
    public static final int REQUESTCODE_SCAN = 1007;
    public static final int REQUESTCODE_TAKE_AUDIO = 1008;
    public static final int REQUESTCODE_TAKE_PIC = 1009;

    /**
     * Each incoming code is matched against these values, so a value shared by two names leads to
     * the same branch in any handler.
     */
    public static final int REQUESTCODE_SELECTED_MEMBER_DATAS = 1019;
    public static final int REQUESTCODE_GET_SELECTED_PERSON = 1013;
    public static final int REQUESTCODE_END_EDIT_MODE = 1013;
    public static final int REQUESTCODE_GET_LIB_SETTING_CHANGED = 1015;
    public static final int REQUESTCODE_LIB_GROUP_CHANGE = 1200;
    public static final int REQUESTCODE_ROLE_SELECTED_RESULT = 1016;
    public static final int REQUESTCODE_REFRESH_DIALOG = 1017;
    public static final int REQUESTCODE_DIALOG_MEMBER_REFRESH = 1216;
    public static final int REQUESTCODE_CONTACT_ENT_MEMBER_CHANGE = 1217;
    public static final int REQUESTCODE_ENT_NOTICE_ITEM_READ = 1208;
    public static final int REQUESTCODE_ENT_NOTICE = 1209;
    public static final int REQUESTCODE_ENT_NOTICE_PUBLISH = 1210;
    public static final int REQUESTCODE_CONTACT_ADD_DEPARTMENT = 1222;
    public static final int REQUESTCODE_CONTACT_ADD_MEMBER_INFO_SELECT_DEPARTMENT = 1223;
    public static final int REQUESTCODE_REFRESH_FILE_LIST = 1204;
    public static final int REQUESTCODE_REFRESH_CONTACT_MEMBER_INFO = 1206;
    public static final int REQUESTCODE_REFRESH_FOLDER_PERMISSION= 1207;
    public static final int REQUESTCODE_PERMISSION_NEED_REQUEST = 1219;
    public static final int REQUESTCODE_PERMISSION_REQUEST_READ = 1218;
    public static final int REQUESTCODE_PERMISSION_REQUEST_CAMERA = 1220;
    public static final int REQUESTCODE_FILE_RECYLE = 1225;
    public static final int REQUESTCODE_GROUP_SEARCH = 1224;

    // Error Code
    public static final int CODE_DEPARTMENT_DELETE = 1400;
    /**
     * Two separate codes, 1400 and 1777, that stay outside the 1000–1300 request-code range above.
     */
    public static final int CODE_INIT_LIB = 1777;

    public static final int TYPE_REMIND_MEMBER_FILE_REMARK = 0;

    //收藏功能相关
    public static final int FAVORITES_STAR_FILE_ID = -1;
    /**
     * All four favorites ids are negative and distinct (-1, -3, -9, -10).
     */
    public static final int FAVORITES_FILE_TYPE = -3;
    public static final int FAVORITES_LINK_MANAGEMENT = -9;
    public static final int FAVORITES_LAST_VISIT = -10;

    /**
     * Activity.RESULT_CANCELED is 0, RESULT_OK is -1 and RESULT_FIRST_USER is 1, so 1300 and 1302
     * cannot be confused with the platform's own result codes.
     */
    public static final int RESULT_CODE_DEL_FAVORITES = 1300;
    public static final int RESULT_CODE_SET_FAVORITES_COLOR = 1302;

    // transform Mode
    public static final int TRANSFORM_MODE_NORMAL = 0;
    /**
     * These three modes are the keys of DOWNLOAD_TYPE_MAP at the end of the class.
     */
    public static final int TRANSFORM_MODE_SEND = 1;
    public static final int TRANSFORM_MODE_EDIT = 2;

    /**
     * Gallery modes are consecutive from 0 to 5. A value outside that range matches none of them.
     */
    public static final int EXTRA_GALLERY_MODE_SINGLE = 0;
    public static final int EXTRA_GALLERY_MODE_LIST = 1;
    public static final int EXTRA_GALLERY_MODE_LOCAL = 2;
    public static final int EXTRA_GALLERY_MODE_PREVIEW = 3;
    public static final int EXTRA_GALLERY_MODE_DIALOG_MESSAGE_IMAGE_PREVIEW = 4;
    public static final int EXTRA_GALLERY_MODE_COLLECT_LIST = 5;

    /**
     * The SEND_FILE_TYPE family continues further down with 3 (preview) and 4 (member detail).
     * Together the five values 0, 1, 3, 4 and 5 are all distinct.
     */
    public static final int SEND_FILE_TYPE_NORMAL = 0;
    public static final int SEND_FILE_TYPE_COLLECT = 1;
    public static final int SEND_FILE_TYPE_PRIVATE_DIALOG = 5;

    public static final int SELECT_LIBRARY_FILE_TYPE_DIALOG = 0;
    public static final int SELECT_LIBRARY_FILE_TYPE_MEMBER_DETAIL = 1;


    // BUNDLE_VALUE
    public static final int LINK_DEFAULT_EXPIRE_DAYS_TWO = 2;
    public static final int LINK_DEFAULT_EXPIRE_DAYS_SEVEN = 7;
    public static final int LINK_DEFAULT_EXPIRE_DAYS_THIRTY = 30;
    /**
     * The three day counts above are positive, and this value is negative, so it cannot be
     * mistaken for a real duration.
     */
    public static final int LINK_DEFAULT_EXPIRE_DAYS_NEVER = -1;
    public static final int VIEW_COLLECT_FILE = 23;
    public static final int VIEW_LIBRARY_FILE = 24;
    /**
     * File view types run 0–2 and are separate from VIEW_COLLECT_FILE and VIEW_LIBRARY_FILE (23
     * and 24), so the two groups never overlap.
     */
    public static final int VIEW_FILE_TYPE_LIBRARY_FILE = 0;
    public static final int VIEW_FILE_TYPE_PRIVATE_DIALOG_FILE = 1;
    public static final int VIEW_FILE_TYPE_SELECT_FILE = 2;
    public static final int SEND_FILE_TYPE_MEMBER_DETAIL = 4;
    public static final int SEND_FILE_TYPE_PREVIEW = 3;
    public static final int SHORT_CUT_FILE_TYPE_FAVORITE = 1;
    public static final int SHORT_CUT_FILE_TYPE_LIB = 2;
    /**
     * Log action codes 20 and 21 sit just above the view codes 23 and 24 but are still distinct
     * from them.
     */
    public static final int FILE_OPERATE_LOG_ACT_DOWNLOAD = 20;
    public static final int FILE_OPERATE_LOG_ACT_PREVIEW = 21;

    /**
     * Sort types are consecutive from 0 to 2, so they can also serve as indexes into a three-entry
     * list.
     */
    public static final int FILE_SORT_TYPE_FILENAME = 0;
    public static final int FILE_SORT_TYPE_DATELINE = 1;
    public static final int FILE_SORT_TYPE_FILESIZE = 2;

    // 缓存
    public static final int LIBRARY_FILE_CACHE_MAX_COUNT = 50;
    /**
     * The product is computed in int arithmetic and then widened. 100 × 1024 × 1024 = 104,857,600
     * bytes, which fits below Integer.MAX_VALUE (2,147,483,647). One more factor of 1024 would
     * overflow before the widening happens.
     */
    public static final long LIBRARY_FILE_CACHE_MAX_SIZE_HUNDRED = 100 * 1024 * 1024;

    /**
     * Same count as the cache entry limit above (50), but a separate constant, so changing one
     * does not change the other.
     */
    public static final int PRE_UPLOAD_LIMIT_COUNT = 50;

    /**
     * Handle types are 0, 2, 5 and 6, so an unknown value such as 1 matches none of them.
     */
    public static final int HANDLE_TYPE_OPEN = 0;
    public static final int HANDLE_TYPE_SEND = 2;
    public static final int HANDLE_TYPE_SAVE_TO_GALLERY = 5;
    public static final int HANDLE_TYPE_SAVE_TO_DOWNLOAD = 6;

    // preview
    public static final long PREVIEW_FILE_TYPE_TXT_SIZE_LIMIT = 10 * 1024 * 1024; // 文本最大可预览 10M
    /**
     * As with the cache size, the products are int values that fit: 10 × 1024 × 1024 = 10,485,760
     * bytes for text and 104,857,600 bytes for documents.
     */
    public static final long PREVIEW_FILE_TYPE_DOC_SIZE_LIMIT = 100 * 1024 * 1024; // doc最大可预览 100M

    // 企业库
    public static final int URL_MEMBER_AVATAR_SIZE_BIG = 128;
    /**
     * Group and member limits are separate constants with equal values (500), so either can change
     * on its own.
     */
    public static final int GROUPS_LIMIT_SIZE = 500;
    public static final int MEMBERS_LIMIT_SIZE = 500;

    /**
     * Top-level page indexes run 0–3; the page sets below each start again at 0, so a page index
     * only has meaning within its own set.
     */
    public static final int PAGE_MESSAGE = 0;
    public static final int PAGE_FILE = 1;
    public static final int PAGE_CONTACT = 2;
    public static final int PAGE_SETTING = 3;

    public static final int PAGE_MEMBER = 0;
    public static final int PAGE_DEPARTMENT = 1;
    public static final int PAGE_CONTACT_COMMON = 0;
    public static final int PAGE_CONTACT_COMPANY = 1;
    public static final int PAGE_CONTACT_MEMBER = 2;

    /**
     * These indexes are the positions into FUNCTION_IMAGE_RES, so their order has to follow that
     * array's order.
     */
    public static final int CHAT_FUNCTION_FILE = 0;
    public static final int CHAT_FUNCTION_IMAGEPICKER = 1;
    public static final int CHAT_FUNCTION_DRAWING = 2;
    public static final int CHAT_MESSAGE_LIST_NORMAL_SIZE = 50;

    /**
     * Connection states are consecutive from 0 to 3. Connected is 3, so code must compare with ==
     * and not assume that a larger value means further progress.
     */
    public static final int SOCKET_IO_STATUS_CONNECTING = 0;
    public static final int SOCKET_IO_STATUS_GETINGDATAS = 1;
    public static final int SOCKET_IO_STATUS_DISCONNECTED = 2;
    public static final int SOCKET_IO_STATUS_CONNECTED = 3;

    public static final int SOCKET_TYPE_SEND_MESSAGE = 2;

    /**
     * Shown as 1, so a check against this value needs an exact match, not just a non-zero flag.
     */
    public static final int YK_ENCRYPTED_FILE_PSW_NEED = 1;

    /**
     * The colleague-share cap and DIALOG_MESSAGE_IMAGE_UPLOAD_LIMIT are both 9 but are declared
     * separately.
     */
    public static final int SHARE_FILE_COLLEAGUE_MAX_PEOPLE = 9;

    /**
     * Collect, library and group name limits are each 20 but are declared separately, so each can
     * change on its own.
     */
    public static final int COLLECT_NAME_MAX_LENGTH = 20;

    public static final int LIB_NAME_MAX_LENGTH = 20;

    public static final int GROUP_NAME_MAX_LENGTH = 20;
    // 搜索最大限制
    public static final int CONTACT_MEMBERS_SEARCH_LIMIT_SIZE = 100;

    // 联系人根机构id
    public static final int CONTACT_ROOT_GROUP_ID = 0;

    // 联系人是否有部门变更权限
    public static final int CONTACT_ENABLE_MANAGE_ALL_MEMBERS = 0;

    /**
     * The four pattern-lock stages are numbered 1–4, so 0 means no stage.
     */
    public static final int MY_CREATE_PATTERN = 1;
    public static final int MY_COMPARE_PATTERN = 2;
    public static final int MY_CHANGE_COMPARE_PATTERN = 3;
    public static final int MY_CHANGE_CREATE_PATTERN = 4;

    /**
     * A valid user name is 2 to 32 characters long, inclusive. Passwords have only a 6-character
     * minimum here and no upper bound.
     */
    public static final int USER_NAME_LEAST_LENGTH = 2;
    public static final int USER_NAME_MAX_LENGTH = 32;
    public static final int USER_PASSWORD_LEAST_LENGTH = 6;
    // 引导页面TAG
    public final static int PAGE_APP_LEADER_FIRST = 0x00;
    public final static int PAGE_APP_LEADER_SECOND = 0x01;
    public final static int PAGE_APP_LEADER_THIRD = 0x02;
    public final static int PAGE_APP_LEADER_FOURTH = 0x03;

    public static final int DIALOG_MESSAGE_IMAGE_UPLOAD_LIMIT = 9;

    /**
     * Index and offset are 0 and 1, so they can serve as positions in a two-element structure.
     */
    public static final int DIALOG_MESSAGE_SEARCH_REDIRECT_INDEX = 0;
    public static final int DIALOG_MESSAGE_SEARCH_REDIRECT_OFFSET = 1;

    // 消息最大长度
    public static final int MAX_CHAT_CONTENT_LENGTH = 800;

    public static final int ORG_TYPE_ENT_PERSONAL = 20;

    public static final int STATE_ENT_MEMBER_NORMAL = 1;

    //登陆第三方
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * The auth token type and the account type both have the same text as
     * APPLICATION_PACKAGE_NAME.
     */
    public static final String AUTHTOKEN_TYPE = "com.velvovik.yunku3";

    public static final String ACCOUNT_TYPE = "com.velvovik.yunku3";
    public static final String ACCOUNT_KEY = "key";

    /**
     * Storage network types: inner is 0 and outer is 1.
     */
    public static final int ENT_LIBRARY_STORAGE_ETHERNET_TYPE_INNER = 0;
    public static final int ENT_LIBRARY_STORAGE_ETHERNET_TYPE_OUTER = 1;

    /**
     * Both special role ids are negative (-1 and -2), so they stay apart from any non-negative
     * role id.
     */
    public static final int ENT_LIBRARY_ROLE_ID_OWNER = -1;
    public static final int ENT_LIBRARY_ROLE_ID_NO_CHARACTER = -2;

    public static final int ENT_PHONE_RIGHT_LENGTH = 11;

    /**
     * Maps a permission key string to the id of its string resource in the generated R class.
     * HashMap.get returns null for any key not put in the block below, so unboxing that result
     * straight to int throws NullPointerException.
     */
    public static final HashMap<String, Integer> PERMISSION_MAP = new HashMap<String, Integer>();

    static {
        // This block runs after the field above has been assigned, because static initializers run
        // in source order, so the map is never null here. It adds eight entries.
        PERMISSION_MAP.put("file_preview", com.velvovik.cloud.R.string.folder_permission_preview);
        PERMISSION_MAP.put("file_read", com.velvovik.cloud.R.string.folder_permission_download);
        PERMISSION_MAP.put("file_upload", com.velvovik.cloud.R.string.folder_permission_upload);
        PERMISSION_MAP.put("file_write", com.velvovik.cloud.R.string.folder_permission_editor);
        PERMISSION_MAP.put("file_delete", com.velvovik.cloud.R.string.folder_permission_del);
        PERMISSION_MAP.put("file_link", com.velvovik.cloud.R.string.folder_permission_link);
        PERMISSION_MAP.put("admin", com.velvovik.cloud.R.string.folder_permission_admin);
        PERMISSION_MAP.put("file_list", com.velvovik.cloud.R.string.folder_permission_list);
    }

    /**
     * Gives each permission key a sort rank from 0 to 6, with lower ranks first, and it is filled
     * independently of PERMISSION_MAP. A key absent here yields null from get, so any comparator
     * built on these ranks has to handle null.
     */
    public static final HashMap<String, Integer> PERMISSION_ORDER_MAP = new HashMap<String, Integer>();

    static {
        PERMISSION_ORDER_MAP.put("file_preview", 0);
        PERMISSION_ORDER_MAP.put("file_read", 1);
        PERMISSION_ORDER_MAP.put("file_upload", 2);
        PERMISSION_ORDER_MAP.put("file_write", 3);
        PERMISSION_ORDER_MAP.put("file_delete", 4);
        PERMISSION_ORDER_MAP.put("file_link", 5);
        PERMISSION_ORDER_MAP.put("file_sync", 6);
    }

    /**
     * A contains(mode) call on this list picks out check modes 1, 2 and 3 only, leaving out 4 and
     * 5. Integer.equals compares by value, so a freshly boxed int still matches.
     */
    public static final ArrayList<Integer> MEMBER_MULTI_CHECK_MODE_ARR = new ArrayList<>();
    /**
     * Looked up by value through contains, so the order of entries and any repeats do not change
     * the result.
     */
    public static final ArrayList<Integer> RESOURCE_INVALID_CODES = new ArrayList<>();

    static {
        // References through Constants are compile-time constants, so the values are already fixed
        // when this block runs.
        MEMBER_MULTI_CHECK_MODE_ARR.add(Constants.MULTI_CHECK_MODE_ADD_LIB_MEMBER);
        MEMBER_MULTI_CHECK_MODE_ARR.add(Constants.MULTI_CHECK_MODE_ADD_GROUP_MEMBER);
        MEMBER_MULTI_CHECK_MODE_ARR.add(Constants.MULTI_CHECK_MODE_SEND_FILE_TO_COLLEAGUES);

        // 资源失效的错误码
        RESOURCE_INVALID_CODES.add(40323);
        RESOURCE_INVALID_CODES.add(403);
        RESOURCE_INVALID_CODES.add(404);
        RESOURCE_INVALID_CODES.add(40310);
        RESOURCE_INVALID_CODES.add(40310);
        RESOURCE_INVALID_CODES.add(40402);
    }

    /**
     * Positions line up with the CHAT_FUNCTION_* indexes: 0 is the file button, 1 the photo picker
     * button and 2 the drawing button. Adding a function means extending both the array and the
     * index constants.
     */
    public static final int[] FUNCTION_IMAGE_RES = {
            R.drawable.chat_add_function_item_file_btn,
            R.drawable.add_item_photos_btn,
            R.drawable.chat_add_function_item_drawing_btn
    };

    /**
     * SparseArray keyed by transfer mode. For example, get(TRANSFORM_MODE_EDIT) returns 1 and
     * get(TRANSFORM_MODE_NORMAL) returns 0. get on an unmapped key returns null, so unboxing it
     * directly throws NullPointerException.
     */
    public static final SparseArray<Integer> DOWNLOAD_TYPE_MAP = new SparseArray<>();

    static {
        // Send and edit both map to 1, so the two modes share one download type, while normal maps
        // to 0.
        DOWNLOAD_TYPE_MAP.put(TRANSFORM_MODE_NORMAL, 0);
        DOWNLOAD_TYPE_MAP.put(TRANSFORM_MODE_SEND, 1);
        DOWNLOAD_TYPE_MAP.put(TRANSFORM_MODE_EDIT, 1);
    }
}
