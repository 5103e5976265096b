/*
 * Wraps a cloud storage service's HTTP API in one process-wide engine. Each public method fills a
 * parameter map, usually with the session token, adds a sign computed over that map with the
 * client secret, and hands it to the inner RequestHelper. RequestHelper either blocks the calling
 * thread (executeSync) or runs the request in an AsyncTask and passes a parsed result to a
 * DataListener along with one of the API_ID request codes. Requests flagged for resigning go
 * through requestWithTokenRetry, which on HTTP 401 calls refreshToken, re-signs the same map and
 * sends it once more. The session token, refresh token and dateline are inherited fields shared by
 * every call: login, exchange and refresh overwrite them, restoreAuthInfo persists them, and
 * getToken reloads the token from stored config when it is empty.
 */
package com.velvovik.cloud.tansinterface;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.R;
import com.velvovik.cloud.YKConfig;
import com.velvovik.cloud.data.AccountInfoData;
import com.velvovik.cloud.data.ActiveDeviceListData;
import com.velvovik.cloud.data.CEditData;
import com.velvovik.cloud.data.CompareListData;
import com.velvovik.cloud.data.CompareMount;
import com.velvovik.cloud.data.CompareMountList;
import com.velvovik.cloud.data.DeviceListData;
import com.velvovik.cloud.data.DialogData;
import com.velvovik.cloud.data.DialogListData;
import com.velvovik.cloud.data.DialogMessageData;
import com.velvovik.cloud.data.DialogMessageListData;
import com.velvovik.cloud.data.DialogReadListData;
import com.velvovik.cloud.data.DialogSettingListData;
import com.velvovik.cloud.data.EntData;
import com.velvovik.cloud.data.EntListData;
import com.velvovik.cloud.data.EntRoleListData;
import com.velvovik.cloud.data.FavoritesItemData;
import com.velvovik.cloud.data.FavoritesListData;
import com.velvovik.cloud.data.FileData;
import com.velvovik.cloud.data.FileListData;
import com.velvovik.cloud.data.FileOperationData;
import com.velvovik.cloud.data.FileRemarkListData;
import com.velvovik.cloud.data.FileUrlData;
import com.velvovik.cloud.data.FolderPermissionListData;
import com.velvovik.cloud.data.GroupData;
import com.velvovik.cloud.data.GroupListData;
import com.velvovik.cloud.data.HeadUrlResData;
import com.velvovik.cloud.data.HistoryDataList;
import com.velvovik.cloud.data.LibLogoListData;
import com.velvovik.cloud.data.LibStoragePointListData;
import com.velvovik.cloud.data.MemberData;
import com.velvovik.cloud.data.MemberListData;
import com.velvovik.cloud.data.MountSortData;
import com.velvovik.cloud.data.NetData;
import com.velvovik.cloud.data.OauthData;
import com.velvovik.cloud.data.PassportData;
import com.velvovik.cloud.data.QuitLibData;
import com.velvovik.cloud.data.RedirectData;
import com.velvovik.cloud.data.RelativeGroupData;
import com.velvovik.cloud.data.RelativeGroupListData;
import com.velvovik.cloud.data.RelativeMemberListData;
import com.velvovik.cloud.data.ServerListData;
import com.velvovik.cloud.data.SettingListData;
import com.velvovik.cloud.data.ShareLinkData;
import com.velvovik.cloud.data.ShortCutsData;
import com.velvovik.cloud.data.ShortCutsList;
import com.velvovik.cloud.data.SourceData;
import com.velvovik.cloud.data.VersionData;
import com.velvovik.cloud.data.VideoTransData;
import com.velvovik.cloud.net.MountDataBaseManager;
import com.velvovik.cloud.net.NetManager;
import com.velvovik.library.CustomApplication;
import com.velvovik.library.HttpEngine;
import com.velvovik.library.data.BaseData;
import com.velvovik.library.exception.GKException;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.RequestMethod;
import com.velvovik.library.util.Base64;
import com.velvovik.library.util.DebugFlag;
import com.velvovik.library.util.EmojiMapUtil;
import com.velvovik.library.util.MsMultiPartFormData;
import com.velvovik.library.util.URLEncoder;
import com.velvovik.library.util.Util;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 接口引擎类
 */
public class YKHttpEngine extends HttpEngine {
    //网络请求响应码
    public static final int API_ID_LOGIN = 1;//登录请求
    /**
     * Each API_ID value comes back as the first argument of DataListener.onReceivedData, which is
     * how one listener tells calls apart. The values only need to be unique among calls that share
     * a listener; they are never sent to the server. getUrlByFileHash and getFileInfo pass the
     * bare codes 49 and 50 instead of a constant from this list.
     */
    public static final int API_ID_ACCOUNT_INFO = 2;//获取账户信息
    public static final int API_ID_EXCHANGE_TOKEN = 4;//交换token
    public static final int API_ID_OTHER_METHOD_LOGIN = 51;//其他方式的登录方法
    public static final int API_ID_FILEADD = 11;//上传文件
    public static final int API_ID_FILERENAME = 12;//文件重命名
    public static final int API_ID_SETINFO = 106;//上传头像
    public static final int API_ID_REGISTER = 109;//用户注册
    public static final int API_ID_FIND_PASSWORD = 110;//找回密码
    public static final int API_ID_LIB_STORAGE_POINT = 139;//云库存储点
    public static final int API_ID_LIB_CREATE = 140;//创建云库
    public static final int API_ID_DELETE_LIB = 107;//删除云库
    public static final int API_ID_QUIT_LIB = 87;//退出云库
    public static final int API_ID_CONTACT_MEMBER_INFO = 141;//获取成员信息
    public static final int API_ID_ADD_CONTACT_GROUP = 144;//新建分组
    public static final int API_ID_ADD_CONTACT_MEMBER = 145;//新建成员
    public static final int API_ID_DEL_CONTACT_GROUP = 143;//删除分组
    public static final int API_ID_DEL_CONTACT_MEMBER = 146;//删除成员
    public static final int API_ID_UPDATE_CONTACT_GROUP = 142;//修改分组名字
    public static final int API_ID_ADD_LIB_GROUP = 147;//新增云库分组
    public static final int API_ID_ADD_LIB_MEMBER = 148;//新增云库成员
    public static final int API_ID_DEL_LIB_GROUP = 150;//移除云库分组
    public static final int API_ID_DEL_LIB_MEMBER = 149;//移除云库成员
    public static final int API_ID_UPDATE_LIB_GROUP = 152;//修改部门角色
    public static final int API_ID_UPDATE_LIB_MEMBER_ROLE = 151;//修改成员角色
    public static final int API_ID_UPDATE_USER_NAME = 153;//更新用户昵称
    public static final int API_ID_SET_FILE_PERMISSION = 154;//设置文件权限
    public static final int API_ID_CHANGE_USER_PASSWORD = 155;//修改密码
    public static final int API_ID_UPDATE_USER_PHONE = 157;//更新用户电话号码
    public static final int API_ID_GET_DEVICE_LIST = 158;//获取设备列表
    public static final int API_ID_DEL_DEVICE = 161;//删除设备
    public static final int API_ID_CHANGE_DEVICE_STATE = 160;//设置设备是否允许登录
    public static final int API_ID_DISABLE_NEW_DEVICE = 162;//阻止新设备登录
    public static final int API_ID_GET_LIB_INFO = 164;//获取云库信息
    public static final int API_ID_UPDATE_CONTACT_MEMBER = 165;//修改成员信息
    public static final int API_ID_SET_DIALOG_STICK = 167;//会话是否置顶
    public static final int API_ID_ADD_FAVORITE_MESSAGE = 169;//添加收藏消息
    public static final int API_ID_DEL_FAVORITE_MESSAGE = 170;//删除收藏消息
    public static final int API_ID_GET_MEMBER_PERMISSIONS = 173;//获取成员文件夹权限
    public static final int API_ID_GET_GROUP_PERMISSIONS = 174;//获取组文件夹权限
    public static final int API_ID_SET_DIALOG_SETTING = 176;//会话置顶、消息免打扰
    public static final int API_ID_ADD_FILE_REMARK = 185;//添加标注
    public static final int API_ID_GET_FILE_REMARK_LIST = 186;//获取标注列表
    public static final int API_ID_GET_MESSAGE_IN_DIALOG = 187;//获取会话消息列表
    public static final int API_ID_ADD_GROUP_MEMBER = 196;//群成员添加
    public static final int API_ID_FILE_LINK = 118;//生成共享链接
    public static final int API_ID_FILE_HISTORY = 117;//获取文件历史版本
    public static final int API_ID_FILE_SEARCH = 116;//搜索文件
    public static final int API_ID_BATCH_DELETE = 34;//批量删除文件
    public static final int API_ID_FILE_BATCH_MOVE = 113;//移动文件
    public static final int API_ID_FILE_BATCH_COPY = 112;//复制文件
    public static final int API_ID_FILE_CEDIT = 129;//获取在线编辑地址
    public static final int API_ID_GET_PERMISSION_OF_LIST = 124;//取当前文件夹的子集的权限列表
    public static final int API_ID_LOCK = 120;//文件锁定
    public static final int API_ID_REVERT = 121;//还原历史版本文件
    public static final int API_ID_FILE_EXIST = 123;//检查文件是否存在
    public static final int API_ID_GET_DIALOG_MESSAGE_INFO = 183;//获取会话消息详情
    public static final int API_ID_FAVORITES_ADD_FILE = 208;//添加收藏文件
    public static final int API_ID_FAVORITES_DEL_FILE = 209;//删除收藏文件
    public static final int API_ID_FAVORITES_SET_FAVORITES = 211;//编辑收藏标签
    public static final int API_ID_FAVORITES_DEL_FAVORITES = 212;//删除收藏标签
    public static final int API_ID_FAVORITES_CREATE_FAVORITES = 207;//创建收藏标签
    public static final int API_ID_FAVORITES_GET_FAVORITES = 214;//拉取收藏标签
    public static final int API_ID_ADD_TRANS = 225;//添加文件转码
    public static final int API_ID_ADD_SHORT_CUTS = 130;//添加快捷方式
    public static final int API_ID_DEL_SHORT_CUTS = 131;//删除快捷方式
    public static final int API_ID_ACCOUNT_LOGOUT = 203;//退出账户登录
    public static final int API_ID_ACCOUNT_ACTIVATE_REFRESH = 204;//激活token
    public static final int API_ID_CHECK_VERSION = 206;//检查更新
    public static final int API_ID_GET_DIALOG_INFO = 136;//获取会话信息
    public static final int API_ID_LIB_FILE_RECYLE = 221;//回收站文件列表
    public static final int API_ID_LIB_FILE_RECOVER = 222;//还原文件
    public static final int API_ID_LIB_FILE_DEL_COMPLETELY = 223;//彻底删除文件
    public static final int API_ID_PASSPORT_CLIENT_LOGIN = 220;//客户端登录
    public static final int API_ID_SAVE_FILE = 205;//保存(转存)单个文件
    public static final int API_ID_UPDATE_CONTACT_MEMBER_STATE = 198;//修改成员的状态
    public static final int API_ID_UPDATE_LIB_MEMBER_STATE = 194;//修改成员的状态
    public static final int API_ID_CONTACT_MEMBER_SEARCH = 193;//搜索成员
    public static final int API_ID_GET_CONTACT_MEMBER_GROUPS = 190;//获取成员所在群组
    public static final int API_ID_CONTACT_CHECK_EXIST_MEMBER = 195;//检查这个人是否在联系人表中
    public static final int API_ID_REMOVE_GROUP_MEMBER = 197;//群成员移除
    public static final int API_ID_CONTACT_TRANSFER_SUPER_ADMIN = 200;//移交最高管理员权限
    public static final int API_ID_SEND_FILE_WITH_CONTENT = 199;//发送文件和留言消息
    public static final int API_ID_CONTACT_GROUP_SEARCH = 201;//搜索群组
    public static final int API_ID_MEMBER_ACTIVE_DEVICE = 202;//成员使用过的设备列表

    /**
     * Used as the "size" value by getFileListSync and getDialogFolderFileListSync, so one call
     * fetches up to 10000 entries instead of paging. The permission list calls write the same
     * number as the literal "10000", and getPermissionOfList sends "-1".
     */
    private static final int MAX_PAGE_SIZE = 10000;
    /**
     * volatile is required by the double-checked locking in getInstance. Without it, another
     * thread could see the reference before the constructor's writes are visible. releaseEngine
     * sets it back to null, so the next getInstance builds a new engine.
     */
    private static volatile YKHttpEngine instance = null;
    /**
     * Assigned in the constructor from URL_OAUTH, so token exchange posts to the same oauth2
     * endpoint as password login, gkkey login and refreshToken.
     */
    private final String URL_API_EXCHANGE_TOKEN;
    private String URL_OAUTH_TOKEN2 = "/oauth2/token2";
    /**
     * Field initializers run in textual order, so URL_API and URL_OAUTH_TOKEN2 must stay above
     * URL_OAUTH. If URL_OAUTH were moved above them, it would be built from two nulls and become
     * "nullnull".
     */
    private String URL_API = YKConfig.SCHEME_PROTOCOL + YKConfig.URL_API_HOST;
    /**
     * Every login, exchange and refresh request posts here. The other endpoints are built by
     * appending their path constants to URL_API at call time.
     */
    private String URL_OAUTH = URL_API + URL_OAUTH_TOKEN2;
    /**
     * Holds the account data that getAccountInfo stores only when the response is OK.
     * getAccountInfoData fills it lazily from the offline cache, and releaseEngine clears it.
     * getMemberId and getMemberName read it through the synchronized getter.
     */
    private AccountInfoData mAccountInfoData;
    private static final String LOG_TAG = YKHttpEngine.class.getSimpleName();
    private static final String URL_API_CONFIG_SOURCE = "/1/config/source";
    private static final String URL_API_GET_ACCOUNT_INFO = "/1/account/info";//获取账户信息
    private static final String URL_API_ACCOUNT_LOGOUT = "/1/account/logout";//退出账户登录
    private static final String URL_API_GET_ACCOUNT_MOUNT = "/1/account/mount";//获取挂载信息
    private static final String URL_API_LIBRARY_SORT_COMPAT = "/1/class/classes";//云库分类(兼容)
    private static final String URL_API_FILE_SEARCH = "/2/file/search";//搜索文件
    private static final String URL_API_FILE_LINK = "/1/file/create_file_link";//生成共享链接
    private static final String URL_API_ADD_GROUP_MEMBER = "/1/contact/add_group_member";//群成员添加
    private static final String URL_API_REMOVE_GROUP_MEMBER = "/1/contact/remove_group_member";//群成员移除
    private static final String URL_API_GET_FILE_REMARK_LIST = "/2/file/remark";//获取标注列表
    private static final String URL_API_CHANGE_DEVICE_STATE = "/1/account/toggle_device";//设置设备是否允许登录
    private static final String URL_API_DEL_DEVICE = "/1/account/del_device";//删除设备
    private static final String URL_API_GET_MEMBER_PERMISSIONS = "/1/file/get_member_permissions";//获取成员文件夹权限
    private static final String URL_API_GET_GROUP_PERMISSIONS = "/1/file/get_group_permissions";//获取组文件夹权限
    private static final String URL_API_SET_INFO = "/1/account/set_info";//设置账户信息
    private static final String URL_API_ADD_FILE_REMARK = "/2/file/add_remark";//添加标注
    private static final String URL_API_MEMBER_LAST_VISIT = "/1/member/last_visit";//获取最近查看
    private static final String URL_API_GET_FILE_ATTRIBUTE = "/2/file/attribute";//获取文件夹属性
    private static final String URL_API_CREATE_FILE = "/2/file/create_file";//添加文件
    private static final String URL_API_QUIT_LIB = "/1/library/quit";//退出云库
    private static final String URL_API_GET_FILE_INFO = "/2/file/info";//获取文件信息
    private static final String URL_API_CHANGE_PASSWORD = "/1/account/changepassword";//修改密码
    private static final String URL_API_REGISTER = "/1/account/regist";//用户注册
    private static final String URL_API_GET_ACCOUNT_ENT = "/1/account/ent";//获取团队信息
    private static final String URL_UPDATE_APP = "/update/app";//版本更新接口
    private static final String URL_API_GET_LIB_STORAGE_POINT = "/1/library/servers";//获取云库存储点
    private static final String URL_API_CREATE_LIB = "/1/library/create";//创建云库
    private static final String URL_API_LIBRARY_MEMBERS = "/1/library/members";//获取云库用户信息
    private static final String URL_API_LIBRARY_GROUPS = "/1/library/groups";//获取云库分组信息
    private static final String URL_API_LIB_INFO = "/1/library/info";//获取云库信息
    private static final String URL_API_DEL_LIB = "/1/library/delete";//删除云库
    private static final String URL_API_REVERT = "/2/file/revert";//还原历史文件
    private static final String URL_API_GET_URL_BY_FILEHASH = "/1/file/get_url_by_filehash";//获取下载地址
    private static final String URL_API_GROUP_LIST = "/1/contact/group_list";//获取分组列表
    private static final String URL_API_GET_TRANS_STATUS = "/2/file/trans_status";//查看视频转码状态
    private static final String URL_API_GROUP_MEMBER_LIST = "/1/contact/group_member_list";//获取成员列表
    private static final String URL_API_CONTACT_MEMBER_INFO = "/1/contact/member_info";//获取联系人成员信息
    private static final String URL_API_COMPARE = "/1/file/compare";//文件的比较工具
    private static final String URL_API_GET_DEFAULT_LIB_LOGOS = "/1/library/logos";//获取默认云库logo列表
    private static final String URL_API_ADD_CONTACT_GROUP = "/1/contact/add_group";//新建分组
    private static final String URL_API_ADD_CONTACT_MEMBER = "/1/contact/add_member";//新建成员
    private static final String URL_API_DEL_CONTACT_GROUP = "/1/contact/del_group";//删除分组
    private static final String URL_API_DEL_CONTACT_MEMBER = "/1/contact/remove_member";//删除成员
    private static final String URL_API_UPDATE_CONTACT_GROUP = "/1/contact/update_group";//修改分组名字
    private static final String URL_API_ADD_LIB_GROUP = "/1/library/add_group";//新增云库分组
    private static final String URL_API_ADD_LIB_MEMBER = "/1/library/add_member";//新增云库成员
    private static final String URL_API_DEL_LIB_GROUP = "/1/library/remove_group";//移除云库分组
    private static final String URL_API_DEL_LIB_MEMBER = "/1/library/remove_member";//移除云库成员
    private static final String URL_API_FILE_MOVE = "/1/file/move";//移动文件
    private static final String URL_API_FILE_COPY = "/1/file/copy";//复制文件
    private static final String URL_API_UPDATE_CONTACT_MEMBER = "/1/contact/update_member";//更新联系人成员
    private static final String URL_API_UPDATE_LIB_MEMBER = "/1/library/update_member";//修改云库成员
    private static final String URL_API_UPDATE_LIB_GROUP = "/1/library/update_group";//修改部门角色
    private static final String URL_API_FIND_PASSWORD = "/account/findpassword";//找回密码
    private static final String URL_API_FAVORITES_ADD_FAVORITES = "/1/favorites/add_favorites";//创建收藏分组
    private static final String URL_API_FAVORITES_ADD_FILE = "/1/favorites/add_file";//添加收藏文件
    private static final String URL_API_FAVORITES_SET_FAVORITES = "/1/favorites/set_favorites";//编辑收藏分组
    private static final String URL_API_FAVORITES_GET_FAVORITES = "/1/favorites/get_favorites";//获取收藏列表
    private static final String URL_API_FAVORITES_GET_FILES = "/1/favorites/get_files";//获取收藏(分组的文件)列表
    private static final String URL_API_FAVORITES_DEL_FAVORITES = "/1/favorites/del_favorites";//删除收藏分组
    private static final String URL_API_FAVORITES_DEL_FILE = "/1/favorites/del_file";//删除收藏文件
    private static final String URL_API_GET_SERVER_SITE = "/1/account/servers";//获取服务地址
    private static final String URL_API_ADD_TRANS = "/2/file/add_trans";//添加文件转码
    private static final String URL_API_GET_SETTING = "/1/account/setting";//获取账户设置
    private static final String URL_API_CLIENT_LOGIN = "/account/client-login";//客户端登录
    private static final String URL_API_GET_SHORTCUTS = "/2/member/get_shortcuts";//快捷操作列表
    private static final String URL_API_ADD_SHORTCUT = "/1/member/add_shortcut";//添加快捷操作
    private static final String URL_API_DEL_SHORTCUT = "/1/member/del_shortcut";//删除快捷操作
    private static final String URL_API_ACCOUNT_ROLES = "/1/account/roles";//获取角色列表
    private static final String URL_API_FILE_LIST = "/1/file/ls";//获取文件列表
    private static final String URL_API_OPEN = "/2/file/open";//打开文件
    private static final String URL_API_RENAME = "/1/file/rename";//文件重命名
    private static final String URL_API_DELETE = "/1/file/del";//文件删除
    private static final String URL_API_FILE_RECYCLE = "/1/file/recycle";//回收站文件列表
    private static final String URL_API_FILE_RECOVER = "/1/file/recover";//文件还原
    private static final String URL_API_FILE_DEL_COMPLETELY = "/1/file/del_completely";//彻底删除文件
    private static final String URL_API_TOP_MEMBER_LIST = "/1/contact/top_member_list";//最近联系成员列表
    private static final String URL_API_CREATE_FOLDER = "/2/file/create_folder";//创建文件夹
    private static final String URL_API_UPDATE_LIB_INFO = "/1/library/update";//更新云库信息
    private static final String URL_API_SET_FILE_PERMISSION = "/1/file/set_permission";//设置文件权限
    private static final String URL_API_ENT_MEMBER_LIST = "/1/contact/ent_member_list";//获取团队成员列表
    private static final String URL_API_FILE_SAVE = "/2/file/save";//转存
    private static final String URL_API_FILE_EXIST = "/2/file/exist";//检查文件是否存在
    private static final String URL_API_DISABLE_NEW_DEVICE = "/1/account/disable_new_device";//阻止新设备登录
    private static final String URL_API_GET_DEVICE_LIST = "/1/account/device_list";//获取设备列表
    private static final String URL_API_LOCK = "/1/file/lock";
    private static final String URL_API_CONTACT_MEMBER_GROUPS = "/1/contact/member_groups";
    private static final String URL_API_CONTACT_CHECK_EXIST_MEMBER = "/1/contact/check_exist_member";
    private static final String URL_API_CONTACT_TRANSFER_SUPER_ADMIN = "/1/contact/transfer_super_admin";
    private static final String URL_API_CONTACT_SEARCH_GROUP = "/1/contact/search_group";//搜索群组
    private static final String URL_API_GET_FILE_HISTORY = "/2/file/history";//获取文件历史版本
    private static final String URL_API_ACCOUNT_ACTIVATE_REFRESH = "/1/account/activate_refresh";//激活token
    private static final String URL_API_MEMBER_ACTIVE_DEVICE = "/1/member/active_device";//成员使用过的设备列表
    /**
     * Passed as the third argument of onReceivedData whenever a request actually ran. The
     * no-network short-circuit in RequestHelper passes 1 in that slot instead, with null data, so
     * listeners can tell the two cases apart.
     */
    private static final int FILE_SIZE_NONE = -1;

    /**
     * Runs after all field initializers, so URL_OAUTH is already composed when it is copied into
     * the final URL_API_EXCHANGE_TOKEN. The constructor is protected, so code outside the package
     * and its subclasses goes through getInstance.
     */
    protected YKHttpEngine() {
        URL_API_EXCHANGE_TOKEN = URL_OAUTH;
    }

    /**
     * Double-checked locking: the unsynchronized first check keeps the common path lock-free. The
     * second check, inside the class lock, stops two threads that both saw null from each building
     * their own engine.
     */
    public static YKHttpEngine getInstance() {
        if (instance == null) {
            synchronized (YKHttpEngine.class) {
                if (instance == null) {
                    instance = new YKHttpEngine();
                }
            }
        }
        return instance;
    }

    /**
     * Builds an exchange_token grant for the oauth endpoint. The refresh token and the
     * credential/password pair are each added only when present. domain and auth are always put,
     * even when null. The request is signed but not flagged for resigning, so a 401 is passed
     * straight to the listener without a token refresh.
     */
    private AsyncTask exchangeToken(String refreshToken, String credential, String password, String domain,
                                    String auth, String requestData, HttpEngine.DataListener listener, final boolean newTokenInfo) {
        String url = URL_API_EXCHANGE_TOKEN;
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "exchange_token");
        // The public overloads pass either a refresh token or a credential pair and leave the
        // other as null, so normally only one of these two blocks adds entries.
        if (!TextUtils.isEmpty(refreshToken)) {
            params.put("exchange_token", refreshToken);
        }
        // Both username and password must be non-empty for either to be sent. The password goes as
        // Base64 of password.getBytes(), which uses the platform default charset. loginSync, by
        // contrast, sends the password as given.
        if (!TextUtils.isEmpty(credential) && !TextUtils.isEmpty(password)) {
            params.put("username", credential);
            params.put("password", Base64.encodeBytes(password.getBytes()));
        }
        params.put("domain", domain);
        params.put("auth", auth);
        // auth_type is optional; an empty requestData leaves the key out of the map, and so out of
        // the sign too.
        if (!TextUtils.isEmpty(requestData)) {
            params.put("auth_type", requestData);
        }
        params.put("client_id", YKConfig.CLIENT_ID);
        // The sign must be added last, because it is computed over whatever the map holds at that
        // moment. Any parameter put after this line would be sent but not covered by the sign.
        // Every request method in this class follows the same order.
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .executeWithCallback(listener, API_ID_EXCHANGE_TOKEN, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        // Runs on the main thread from onPostExecute. When newTokenInfo is true
                        // and parsing succeeds, the in-memory session is replaced, without an isOK
                        // check. Nothing is written to stored config here; persisting is left to
                        // restoreAuthInfo.
                        OauthData oa = OauthData.create(bundle);
                        if (oa != null && newTokenInfo) {
                            mToken = oa.getToken();
                            mRefreshToken = oa.getRefresh_token();
                            mDateline = oa.getDateline();
                        }
                        return oa;
                    }
                });
    }

    /**
     * Variant used by addFile. The listed keys are passed to the base class helper along with the
     * client secret so they are left out of the sign, while still being sent as parameters.
     */
    private String generateSignOrderByKey(HashMap<String, String> params, ArrayList<String> ignoreKeys) {
        return generateSignWithIgnoreKeys(params, YKConfig.CLIENT_SECRET, ignoreKeys);
    }

    /**
     * Copies the whole stream into memory in 8 KB chunks until read returns -1. uploadAvatar needs
     * the bytes rather than the stream so it can build the multipart form twice when it retries.
     * The stream is read to its end but not closed here; closing it stays with the caller.
     */
    private static byte[] readAllBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    /**
     * Runs the post-login sync in a fixed order: mounts, enterprises (with their library sort
     * data), default library logos, shortcuts, then config source. initMounts, initEnts and
     * initLibLogList throw GKException on failure, which skips every later step. initShortCuts
     * never throws. initConfigSource runs, and can throw, only when YKConfig.CONFIG_SOURCE is
     * non-empty.
     */
    private void initAccountRelativeData() throws GKException {
        initMounts();
        initEnts();
        initLibLogList();
        initShortCuts();
        if (!TextUtils.isEmpty(YKConfig.CONFIG_SOURCE)) {
            initConfigSource();
        }
    }

    /**
     * Recomputes the sign in place through the base class, using the client secret and the same
     * ignore keys used for the first sign. requestWithTokenRetry calls it between the token
     * refresh and the second send.
     */
    private void reSignParams(HashMap<String, String> params, ArrayList<String> ignoreKeys) {
        reSignWithIgnoreKeys(params, YKConfig.CLIENT_SECRET, ignoreKeys);
    }

    /**
     * Static so it can run without building an engine. It clears the in-memory token, refresh
     * token and cached account info and drops the singleton. The next getInstance then starts from
     * stored config, because getToken reloads an empty token from YKConfig.
     */
    public static void releaseEngine() {
        if (instance != null) {
            instance.mToken = null;
            instance.mRefreshToken = null;
            instance.mAccountInfoData = null;
            instance = null;
        }
    }

    /**
     * 带有Token重连机制的请求方法
     */
    protected Bundle requestWithTokenRetry(String strUrl, RequestMethod method, HashMap<String, String> params,
                                           HashMap<String, String> extraParams, ArrayList<String> ignoreKeys, String body) {
        // The first send always happens; the response code is read from the bundle's "code" entry.
        Bundle bundle = NetConnection.sendRequest(strUrl, method, params, extraParams, body);
        // Only an HTTP 401 triggers the retry, and only once. A second 401 is returned to the
        // caller as is.
        if (bundle.getInt("code") == 401) {
            // The boolean result of refreshToken is not checked here. The second request goes out
            // whether or not the refresh succeeded, and its bundle replaces the first.
            refreshToken();
            // Re-signing has to come after the refresh and before the resend. The params map is
            // reused, so the resent request carries whatever the base class re-sign leaves in it.
            reSignParams(params, ignoreKeys);
            bundle = NetConnection.sendRequest(strUrl, method, params, extraParams, body);
        }
        return bundle;
    }

    /**
     * 账号登出
     */
    public AsyncTask accountLogOut(String deviceId, HttpEngine.DataListener listener) {
        // device_id is sent only when non-empty. localAccountLogOut passes "", so its logout
        // carries just the token and sign.
        HashMap<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(deviceId)) {
            params.put("device_id", deviceId);
        }
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));

        String url = URL_API + URL_API_ACCOUNT_LOGOUT;
        return new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ACCOUNT_LOGOUT, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Reads mToken and mRefreshToken directly, without the lazy load that getToken does from
     * YKConfig. If neither has been set since the engine was created, null values are put into the
     * map.
     */
    public AsyncTask activateToken(HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ACCOUNT_ACTIVATE_REFRESH;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", mToken);
        params.put("refresh_token", mRefreshToken);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ACCOUNT_ACTIVATE_REFRESH, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * parentGroupId is sent as group_id, so the new group is created under that group inside
     * enterprise entId. The result is parsed as GroupData on the main thread.
     */
    public AsyncTask addContactGroup(int entId, int parentGroupId, String groupName, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ADD_CONTACT_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("group_id", "" + parentGroupId);
        params.put("name", groupName);
        // Like every signed call here, the sign is put after all other keys, and
        // setNeedResign(true) lets requestWithTokenRetry refresh and re-sign it on a 401.
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_CONTACT_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return GroupData.create(bundle);
                    }
                });
    }

    /**
     * groupIds is passed through as one string, so the caller decides its format. The two int
     * flags are sent as their decimal text, e.g. 1 becomes "1".
     */
    public AsyncTask addContactMember(int entId
            , String memberName, String groupIds
            , String memberEmail, String memberPhone
            , String memberPassword
            , int enablePublishNotice, int enableCreateOrg
            , HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ADD_CONTACT_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("member_name", memberName);
        params.put("group_id", groupIds);
        params.put("member_email", memberEmail);
        params.put("member_phone", memberPhone);
        params.put("member_password", memberPassword);
        params.put("enable_publish_notice", "" + enablePublishNotice);
        params.put("enable_create_org", "" + enableCreateOrg);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_CONTACT_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return MemberData.create(bundle);
                    }
                });
    }

    /**
     * Adds one file, identified by mount and full path, to the favorites group favId. mountId is
     * already a String here, while most other calls take an int.
     */
    public AsyncTask addFavoritesFile(HttpEngine.DataListener listener, String mountId, String fullPath, int favId) {
        String url = URL_API + URL_API_FAVORITES_ADD_FILE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId);
        params.put("fullpath", fullPath);
        params.put("fav_id", favId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_ADD_FILE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Creates a folder when fullpath ends with "/" and a file otherwise, picking create_folder or
     * create_file. mount_id, dialog_id with ent_id, and create_dateline are added only when
     * non-zero or non-empty. For files, filehash and filesize are left out of the sign but still
     * sent. For example, "docs/a.txt" posts to create_file with those two keys unsigned, while
     * "docs/sub/" posts to create_folder with every key signed. It blocks the calling thread;
     * addFileAsync runs it in doInBackground.
     */
    public FileOperationData addFile(int mountId, String fullpath, String hid, long fileSize, long createDateLine, String dialogId, int entId) {
        boolean isFolder = false;
        isFolder = fullpath.endsWith("/") ? true : false;
        HashMap<String, String> params = new HashMap<>();
        // A mountId of 0 means no mount_id is sent. The dialog upload path relies on this,
        // together with dialog_id.
        if (mountId != 0) {
            params.put("mount_id", String.valueOf(mountId));
        }
        // ent_id is tied to the dialog case only. A library upload with an empty dialogId sends
        // neither key, even when entId is non-zero.
        if (!TextUtils.isEmpty(dialogId)) {
            params.put("dialog_id", dialogId);
            params.put("ent_id", entId + "");
        }
        params.put("fullpath", fullpath);
        // The device brand from android.os.Build is reported as the machine that made the change.
        params.put("machine", Build.BRAND);
        params.put("filehash", hid);
        params.put("filesize", String.valueOf(fileSize));
        params.put("token", getToken());
        // Zero means the creation time is unknown, so the key is left out. addLibraryFile always
        // passes 0.
        if (createDateLine != 0) {
            params.put("create_dateline", String.valueOf(createDateLine));
        }
        // The same list is handed to RequestHelper below, so the re-sign after a 401 skips the
        // same keys as the first sign. If the two diverged, the retried sign would cover a
        // different key set than the first one.
        ArrayList<String> ignoreKeys = new ArrayList<>();
        if (!isFolder) {
            ignoreKeys.add("filehash");
            ignoreKeys.add("filesize");
        }
        params.put("sign", generateSignOrderByKey(params, ignoreKeys));
        String url = URL_API + (isFolder ? URL_API_CREATE_FOLDER : URL_API_CREATE_FILE);
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .setNeedResign(true)
                .setIgnoreKeys(ignoreKeys)
                .executeSync();
        // Parsing gets the request's mountId and fullpath alongside the response, even when
        // mountId was 0 and not sent.
        return FileOperationData.create(bundle, mountId, fullpath);
    }

    /**
     * Wraps addLibraryFile, so create_dateline and the dialog fields are never sent on this path.
     * Going through executeTask means that when offline with a listener, the listener gets null
     * with 1 immediately and no task starts. context is not used by the body.
     */
    public AsyncTask addFileAsync(final int mountId, final String fullpath, final String hid, final long fileSize, final HttpEngine.DataListener listener, Context context) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            // Like the other anonymous tasks in this class, the work is in runInBackground and
            // doInBackground only forwards to it. The result object reaches the listener unchanged
            // in onPostExecute on the main thread.
            protected Object runInBackground(String... arg0) {
                return addLibraryFile(mountId, fullpath, hid, fileSize);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_FILEADD, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_FILEADD);
    }

    /**
     * Reports an open-type log event (log_act) for a file through the same /2/file/open endpoint
     * that getDownloadFileUrlByPath uses. Unlike that method, it adds log_act and parses the reply
     * only as BaseData. Blocking call.
     */
    public BaseData addFileOperateLog(int mountId, String fullpath, String hid, int type) {
        String url = URL_API + URL_API_OPEN;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullpath);
        params.put("hid", hid);
        params.put("log_act", type + "");
        params.put("sign", generateSignOrderByKey(params));
        return BaseData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync());
    }

    /**
     * The message is converted with EmojiMapUtil.replaceUnicodeEmojis before the sign is computed,
     * so the sign covers the converted text that is actually sent. filesize is sent as the decimal
     * text of the long.
     */
    public AsyncTask addFileRemark(int mountId, String fullpath, String hash, long fileSize, String message, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ADD_FILE_REMARK;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", "" + mountId);
        params.put("fullpath", fullpath);
        params.put("filehash", hash);
        params.put("filesize", String.valueOf(fileSize));
        params.put("message", EmojiMapUtil.replaceUnicodeEmojis(message));
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_FILE_REMARK, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Sent as GET even though it changes group membership. memberIds is passed through as the
     * single _member_ids string.
     */
    public AsyncTask addGroupMember(int entId, int groupId, String memberIds, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ADD_GROUP_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("group_id", "" + groupId);
        params.put("_member_ids", memberIds);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_GROUP_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Convenience for plain library uploads: 0 for createDateLine, "" for dialogId and 0 for entId
     * make addFile omit create_dateline, dialog_id and ent_id.
     */
    public FileOperationData addLibraryFile(int mountId, String fullpath, String hash, long fileSize) {
        return addFile(mountId, fullpath, hash, fileSize, 0, "", 0);
    }

    /**
     * Links a contact group into the library orgId with the given role. The reply is parsed as
     * RelativeGroupData, the same type that changeLibraryGroup and delLibraryGroup return.
     */
    public AsyncTask addLibraryGroup(int entId, int orgId, int groupId, int roleId, HttpEngine.DataListener listener) {

        String url = URL_API + URL_API_ADD_LIB_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("org_id", "" + orgId);
        params.put("group_id", "" + groupId);
        params.put("role_id", "" + roleId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_LIB_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeGroupData.create(bundle);
                    }
                });
    }

    /**
     * Adds one or more members, passed as a single _member_ids string, to library orgId with one
     * role for all of them. The reply is parsed as RelativeMemberListData.
     */
    public AsyncTask addLibraryMember(int orgId, String memberIds, int roleId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ADD_LIB_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", memberIds);
        params.put("role_id", roleId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_LIB_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeMemberListData.create(bundle);
                    }
                });
    }

    /**
     * The shortcut is identified by the value/type pair; delShortCuts sends the same two keys to
     * remove it. The reply is parsed as ShortCutsData.
     */
    public AsyncTask addShortCuts(HttpEngine.DataListener listener, int value, int type) {
        String url = URL_API + URL_API_ADD_SHORTCUT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("value", value + "");
        params.put("type", type + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_ADD_SHORT_CUTS, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {

                        return ShortCutsData.create(bundle);
                    }
                });
    }

    /**
     * Unlike most async wrappers, this calls task.execute directly instead of executeTask, so
     * there is no network pre-check with an early null callback. When offline, the inner
     * executeSync returns an empty Bundle, which is parsed and delivered under API_ID_ADD_TRANS.
     */
    public AsyncTask addVideoFileTrans(final int mountId, final String fullpath, final String hash, final String dialogId, final String messageId, final HttpEngine.DataListener listener) {
        AsyncTask<String, Void, Object> task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return addVideoFileTrans(mountId, fullpath, hash, dialogId, messageId);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_ADD_TRANS, result, FILE_SIZE_NONE);
                }
            }
        };
        return task.execute("");
    }

    /**
     * When both dialogId and messageId are non-empty, the file is identified by dialog and message
     * only; otherwise by mount_id, fullpath and filehash. If only one of the two dialog fields is
     * set, the mount form is used.
     */
    public VideoTransData addVideoFileTrans(int mountId, String fullpath, String hash, String dialogId, String messageId) {
        String url = URL_API + URL_API_ADD_TRANS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        if (!TextUtils.isEmpty(dialogId) && !TextUtils.isEmpty(messageId)) {
            params.put("dialog_id", dialogId);
            params.put("message_id", messageId);
        } else {
            params.put("mount_id", String.valueOf(mountId));
            params.put("fullpath", fullpath);
            params.put("filehash", hash);
        }
        params.put("sign", generateSignOrderByKey(params));
        return VideoTransData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .setNeedResign(true)
                .executeSync());
    }

    /**
     * fullPath is sent under the plural key fullpaths exactly as given, so a caller deleting
     * several files must join them itself. fileBatchCopy joins paths with "|".
     */
    public AsyncTask batchDeleteFileAsync(int mountId, String fullPath, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_DELETE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("fullpaths", fullPath);
        params.put("mount_id", mountId + "");
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_BATCH_DELETE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * One of three calls to /1/library/update: changeCLoudDesc, changeCLoudLogo and changeOrgName
     * each send only their own field, so each call changes only that attribute. All three use GET
     * and parse the reply as CompareMount.
     */
    public AsyncTask changeCLoudDesc(HttpEngine.DataListener listener, int orgId, String desc) {
        String url = URL_API + URL_API_UPDATE_LIB_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", "" + orgId);
        params.put("description", desc);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_INFO, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return CompareMount.create(bundle);
                    }
                });
    }

    /**
     * Sends only the logo field to the library update endpoint. The logo value is passed as given;
     * getDefaultLibLogos supplies the list cached offline.
     */
    public AsyncTask changeCLoudLogo(HttpEngine.DataListener listener, int orgId, String logo) {
        String url = URL_API + URL_API_UPDATE_LIB_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", "" + orgId);
        params.put("logo", logo);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_INFO, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return CompareMount.create(bundle);
                    }
                });
    }

    /**
     * Renames the contact group groupId in enterprise entId. The reply is parsed as GroupData like
     * addContactGroup.
     */
    public AsyncTask changeContactGroupName(int entId, int groupId, String groupName, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_CONTACT_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("group_id", "" + groupId);
        params.put("name", groupName);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_CONTACT_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return GroupData.create(bundle);
                    }
                });
    }

    /**
     * state is sent as its decimal text; its meaning is defined by the server.
     */
    public AsyncTask changeDeviceState(HttpEngine.DataListener listener, int deviceId, int state) {
        String url = URL_API + URL_API_CHANGE_DEVICE_STATE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device_id", "" + deviceId);
        params.put("state", "" + state);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CHANGE_DEVICE_STATE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Same parameters as addLibraryGroup but posted to the update endpoint, so it changes the role
     * of a group already linked to library orgId.
     */
    public AsyncTask changeLibraryGroup(int entId, int orgId, int groupId, int roleId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_LIB_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("org_id", "" + orgId);
        params.put("group_id", "" + groupId);
        params.put("role_id", "" + roleId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeGroupData.create(bundle);
                    }
                });
    }

    /**
     * changeLibraryMemberRole and changeLibraryMemberState share /1/library/update_member and
     * differ only in sending role_id or state. They report under different request codes, so one
     * listener can tell them apart.
     */
    public AsyncTask changeLibraryMemberRole(int orgId, String memberIds, int roleId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_LIB_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", memberIds);
        params.put("role_id", roleId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_MEMBER_ROLE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeMemberListData.create(bundle);
                    }
                });
    }

    /**
     * Sends state instead of role_id to the shared update_member endpoint; the reply is parsed as
     * RelativeMemberListData like the role change.
     */
    public AsyncTask changeLibraryMemberState(int orgId, String memberIds, int state, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_LIB_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("_member_ids", memberIds);
        params.put("state", state + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_MEMBER_STATE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeMemberListData.create(bundle);
                    }
                });
    }

    /**
     * A single account-wide flag, sent as state, for the disable_new_device endpoint. The reply is
     * parsed as BaseData.
     */
    public AsyncTask changeNewDeviceState(HttpEngine.DataListener listener, int state) {
        String url = URL_API + URL_API_DISABLE_NEW_DEVICE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("state", "" + state);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DISABLE_NEW_DEVICE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Sends only the name field to the library update endpoint, so description and logo are left
     * as they are.
     */
    public AsyncTask changeOrgName(HttpEngine.DataListener listener, int orgId, String name) {
        String url = URL_API + URL_API_UPDATE_LIB_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", "" + orgId);
        params.put("name", name);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_LIB_INFO, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return CompareMount.create(bundle);
                    }
                });
    }

    /**
     * The refresh token comes from persisted config through YKConfig.getRefreshToken, not from the
     * in-memory field. A refresh done in this session but not yet saved by restoreAuthInfo would
     * not be the one sent.
     */
    public AsyncTask changeUserPassword(HttpEngine.DataListener listener, String oldPassword, String newPassword) {
        String url = URL_API + URL_API_CHANGE_PASSWORD;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        params.put("refresh_token", YKConfig.getRefreshToken(CustomApplication.getInstance()));
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CHANGE_USER_PASSWORD, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Looks up an email in enterprise entId; the reply is parsed as MemberData.
     */
    public AsyncTask checkExistMember(int entId, String email, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_CONTACT_CHECK_EXIST_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("member_email", email);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CONTACT_CHECK_EXIST_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return MemberData.create(bundle);
                    }
                });
    }

    /**
     * Runs checkVersionSync through executeTask, so when offline a listener gets null with 1 at
     * once. The result may be null, a parsed VersionData, or the 304 marker.
     */
    public AsyncTask checkVersionAsync(final String version, final HttpEngine.DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return checkVersionSync(version);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_CHECK_VERSION, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_CHECK_VERSION);
    }

    /**
     * Queries the separate update host, with no token, no sign and no 401 retry. The keys n, v, t
     * and branch carry a fixed client tag, the given version, the current Unix time and an empty
     * value. A 200 reply is parsed with error code 0, and a 304 reply yields an empty VersionData
     * carrying 304. Any other code returns null; for example, the empty offline Bundle gives
     * getInt("code") == 0.
     */
    public VersionData checkVersionSync(String version) {
        String url = YKConfig.URL_UPDATE + URL_UPDATE_APP;
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("n", "app_android3");
        mapParams.put("v", version);
        mapParams.put("t", "" + YKUtil.getUnixDateline());
        mapParams.put("branch", "");
        Bundle bundle = new RequestHelper()
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setParams(mapParams)
                .executeSync();
        int code = bundle.getInt("code");
        if (code == 200) {
            VersionData versionData = VersionData.create(bundle.getString("response"));
            if (versionData != null) {
                // 0 marks a parsed 200 response; callers can tell it from the 304 marker by the
                // error code alone.
                versionData.setErrorCode(0);
            }
            return versionData;
        } else if (code == 304) {
            VersionData versionData = new VersionData();
            versionData.setErrorCode(code);
            return versionData;
        }
        return null;
    }

    /**
     * Runs clientSync through executeTask, so an offline call with a listener gets null with 1 and
     * no request is made.
     */
    public AsyncTask clientLoginAsync(HttpEngine.DataListener listener, final String phone) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return clientSync(phone);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_PASSPORT_CLIENT_LOGIN, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_PASSPORT_CLIENT_LOGIN);
    }

    /**
     * Posts only the account value to the passport host's client-login path. There is no token, no
     * sign and no retry; the bundle is parsed as PassportData.
     */
    public PassportData clientSync(String phone) {
        String url = YKConfig.URL_PASSPORT + URL_API_CLIENT_LOGIN;
        HashMap<String, String> params = new HashMap<>();
        params.put("account", phone);
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .executeSync();
        return PassportData.create(bundle);
    }

    /**
     * Fetches changes under fullPath for a mount since the given version and dateline. A size of 0
     * is replaced with 1000. String.valueOf turns a null fullPath into "null". For example, size 0
     * and init 1 send size=1000 and init=1.
     */
    public CompareListData compareSync(String fullPath, int mountId, int version, long dateLine, int init, int size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("version", String.valueOf(version));
        params.put("dateline", String.valueOf(dateLine));
        params.put("fullpath", String.valueOf(fullPath));
        params.put("init", String.valueOf(init));
        // 0 is treated as "not given" and becomes 1000; any other value, including negatives, is
        // sent unchanged.
        params.put("size", String.valueOf(size == 0 ? 1000 : size));
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        String url = URL_API + URL_API_COMPARE;
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return CompareListData.create(bundle, fullPath);
    }

    /**
     * type, name and color go to add_favorites; the reply is parsed as FavoritesItemData.
     * setFavoritesInfo edits the same name and color later by id.
     */
    public AsyncTask createFavorites(HttpEngine.DataListener listener, String favName, String color, int type) {
        String url = URL_API + URL_API_FAVORITES_ADD_FAVORITES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("type", "" + type);
        params.put("name", favName);
        params.put("color", color);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_CREATE_FAVORITES, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FavoritesItemData.create(bundle);
                    }
                });
    }

    /**
     * 创建云库
     */
    public AsyncTask createLibrary(HttpEngine.DataListener listener
            , String orgName
            , String entId
            , String description
            , String logo
            , String storage_point
    ) {
        // Sent as GET. entId is a String here and is put unchanged. Every field is put even when
        // null. The new library comes back parsed as CompareMount.
        String url = URL_API + URL_API_CREATE_LIB;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("name", orgName);
        params.put("ent_id", entId);
        params.put("description", description);
        params.put("logo", logo);
        params.put("storage_point", storage_point);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_LIB_CREATE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return CompareMount.create(bundle);
                    }
                });
    }

    /**
     * Deletes group groupId from enterprise entId; the reply is still parsed as GroupData.
     */
    public AsyncTask delContactGroup(int entId, int groupId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_DEL_CONTACT_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("group_id", "" + groupId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_CONTACT_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return GroupData.create(bundle);
                    }
                });
    }

    /**
     * _to_member_id is sent alongside the members being removed, as the decimal text of
     * toMemberId.
     */
    public AsyncTask delContactMember(int entId, String memberIds, int toMemberId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_DEL_CONTACT_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("_member_ids", memberIds);
        params.put("_to_member_id", toMemberId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_CONTACT_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Removes one device by its id from the account's device list.
     */
    public AsyncTask delDevice(HttpEngine.DataListener listener, int deviceId) {
        String url = URL_API + URL_API_DEL_DEVICE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("device_id", "" + deviceId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_DEVICE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Unlinks group groupId from library orgId; the reply is parsed as RelativeGroupData.
     */
    public AsyncTask delLibraryGroup(int entId, int orgId, int groupId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_DEL_LIB_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("org_id", "" + orgId);
        params.put("group_id", "" + groupId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_LIB_GROUP, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return RelativeGroupData.create(bundle);
                    }
                });
    }

    /**
     * Despite the singular parameter name, the value goes out under _member_ids. The reply is
     * parsed as MemberData, not the list type that addLibraryMember returns.
     */
    public AsyncTask delLibraryMember(int orgId, String memberId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_DEL_LIB_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", "" + orgId);
        params.put("_member_ids", memberId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_LIB_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return MemberData.create(bundle);
                    }
                });
    }

    /**
     * Mirror of addShortCuts: the same value/type pair, posted to del_shortcut.
     */
    public AsyncTask delShortCuts(HttpEngine.DataListener listener, int value, int type) {

        String url = URL_API + URL_API_DEL_SHORTCUT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("value", value + "");
        params.put("type", type + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DEL_SHORT_CUTS, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return ShortCutsData.create(bundle);
                    }
                });
    }

    /**
     * Deletes a favorites group by its id; files inside it are the server's concern.
     */
    public AsyncTask deleteFavorites(HttpEngine.DataListener listener, int favId) {
        String url = URL_API + URL_API_FAVORITES_DEL_FAVORITES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("id", "" + favId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_DEL_FAVORITES, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Removes one file from favorites group favId; mountId is a String, as in addFavoritesFile.
     */
    public AsyncTask deleteFavoritesFile(HttpEngine.DataListener listener, String mountId, String fullPath, int favId) {
        String url = URL_API + URL_API_FAVORITES_DEL_FILE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId);
        params.put("fullpath", fullPath);
        params.put("fav_id", favId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_DEL_FILE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * orgId is captured by the callback and passed to QuitLibData.create, so the listener learns
     * which library was deleted. quitLib builds its result the same way.
     */
    public AsyncTask deleteLib(HttpEngine.DataListener listener, int orgId) {
        String url = URL_API + URL_API_DEL_LIB;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", orgId + "");
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_DELETE_LIB, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return QuitLibData.create(bundle, orgId);
                    }
                });
    }

    /**
     * Exchange by refresh token. fullPath is passed into the domain slot of the private overload,
     * and both credential fields are null.
     */
    public AsyncTask exchangeToken(String refreshToken, String fullPath, String auth, String requestData, HttpEngine.DataListener listener, final boolean newTokenInfo) {
        return exchangeToken(refreshToken, null, null, fullPath, auth, requestData, listener, newTokenInfo);
    }

    /**
     * Exchange by credential and password, with a null refresh token. fullpath again fills the
     * domain slot.
     */
    public AsyncTask exchangeToken(String credential, String pwd, String fullpath, String auth, String requestData, HttpEngine.DataListener listener, final boolean newTokenInfo) {
        return exchangeToken(null, credential, pwd, fullpath, auth, requestData, listener, newTokenInfo);
    }

    /**
     * Joins the source paths with "|" by prefixing each one and then dropping the first character.
     * For example, [/a, /b] builds "|/a|/b" and sends "/a|/b". srcFiles must hold at least one
     * file: with an empty list, substring(1) on "" throws StringIndexOutOfBoundsException.
     */
    public AsyncTask fileBatchCopy(HttpEngine.DataListener listener, int mountId, ArrayList<FileData> srcFiles,
                                   int destMountId, String destFullPath) {
        String url = URL_API + URL_API_FILE_COPY;
        // The string grows by concatenation inside the loop. Each file's getFullpath value is
        // appended as is, so a null path appears as "null".
        String fullPaths = "";
        for (FileData fileData : srcFiles) {
            fullPaths += "|" + fileData.getFullpath();
        }
        fullPaths = fullPaths.substring(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpaths", fullPaths);
        params.put("target_mount_id", String.valueOf(destMountId));
        params.put("target_fullpath", destFullPath);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_BATCH_COPY, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Same path joining, and the same need for a non-empty list, as fileBatchCopy; only the
     * endpoint and the request code differ.
     */
    public AsyncTask fileBatchMove(HttpEngine.DataListener listener, int mountId, ArrayList<FileData> srcFiles,
                                   int destMountId, String destFullPath) {
        String url = URL_API + URL_API_FILE_MOVE;
        String fullPaths = "";
        for (FileData fileData : srcFiles) {
            fullPaths += "|" + fileData.getFullpath();
        }
        fullPaths = fullPaths.substring(1);
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpaths", fullPaths);
        params.put("target_mount_id", String.valueOf(destMountId));
        params.put("target_fullpath", destFullPath);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_BATCH_MOVE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Checks whether a file with this hash exists on the mount. openAction is passed in the
     * RedirectData slot that getPermissionOfList fills with action, and 0 goes where that call
     * passes openAction.
     */
    public AsyncTask fileExist(String hash, int mountId, final int openAction, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_FILE_EXIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("hash", hash);
        params.put("mount_id", mountId + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_EXIST, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return new RedirectData(bundle, mountId, null, openAction, 0, null);
                    }
                });
    }

    /**
     * Despite its name, FolderId is sent as mount_id. The results are parsed with an empty path
     * and mount 0, because a search is not tied to one folder.
     */
    public AsyncTask fileSearch(HttpEngine.DataListener listener, String filename, int FolderId) {
        String url = URL_API + URL_API_FILE_SEARCH;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("keyword", filename);
        params.put("mount_id", String.valueOf(FolderId));
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_SEARCH, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FileListData.create(bundle, "", 0);
                    }
                });
    }

    /**
     * Posts only the email to the passport host. There is no token and no sign, and no 401 retry
     * since resigning is not flagged.
     */
    public AsyncTask findPassword(HttpEngine.DataListener listener, String email) {
        String url = YKConfig.URL_PASSPORT + URL_API_FIND_PASSWORD;
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .executeWithCallback(listener, API_ID_FIND_PASSWORD, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * The common signing entry point: passes the map and the client secret to the base class, and
     * returns the sign string for the caller to put under "sign".
     */
    public String generateSignOrderByKey(HashMap<String, String> params) {
        return generateSignOrderByKey(params, YKConfig.CLIENT_SECRET);
    }

    /**
     * Blocking fetch of the current account. Only when the reply is OK does it save the member id
     * to config, refresh the offline user and favorites caches, and replace mAccountInfoData. A
     * failed reply leaves all of these untouched and is returned to the caller.
     */
    public AccountInfoData getAccountInfo(Context context) {
        String url = URL_API + URL_API_GET_ACCOUNT_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        AccountInfoData create = AccountInfoData.create(bundle);
        if (create.isOK()) {
            YKConfig.saveAccountId(context, create.getMemberId());
            YKUtilOffline.setUserInfoData(create);
            YKUtilOffline.setCacheFavorites(create.getFavourites());
            mAccountInfoData = create;
        }
        return create;
    }

    /**
     * A non-empty token selects getAccountInfoWithToken, which neither caches nor retries.
     * Otherwise getAccountInfo runs with the session token and updates the caches on success.
     */
    public AsyncTask getAccountInfoAsync(final Context context, final HttpEngine.DataListener listener, final String token) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                if (!TextUtils.isEmpty(token)) {
                    return getAccountInfoWithToken(token);
                } else {
                    return getAccountInfo(context);
                }
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_ACCOUNT_INFO, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_ACCOUNT_INFO);
    }

    /**
     * synchronized so concurrent first calls do not race on the lazy load. It falls back to the
     * offline cache only while the field is null, and may still return null if that cache is
     * empty.
     */
    public synchronized AccountInfoData getAccountInfoData() {
        if (mAccountInfoData == null) {
            mAccountInfoData = YKUtilOffline.getUserInfoData();
        }
        return mAccountInfoData;
    }

    /**
     * Uses the caller's token instead of the session token and is not flagged for resigning. A 401
     * is returned as is, and the session's tokens and caches stay untouched.
     */
    public AccountInfoData getAccountInfoWithToken(String token) {
        String url = URL_API + URL_API_GET_ACCOUNT_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .executeSync();
        return AccountInfoData.create(bundle);
    }

    /**
     * Full post-login sync: account info first, then initAccountRelativeData only if it is OK. A
     * GKException from any step is logged and turns the result into false, but steps that already
     * ran keep their stored data.
     */
    public boolean getAccountMountsInfo() {
        Context context = CustomApplication.getInstance();
        AccountInfoData result = getAccountInfo(context);
        boolean state = result.isOK();
        if (state) {
            try {
                initAccountRelativeData();
            } catch (GKException e) {
                state = false;
                DebugFlag.logException(LOG_TAG, e.getErrorDescription());
            }
        }
        return state;
    }

    /**
     * On an OK reply, caches the settings offline and replaces the static preview and online-edit
     * type maps in YKUtilFile. Later file-type checks then use the server's lists. A failed reply
     * keeps the previous maps.
     */
    public SettingListData getAccountSetting() {
        String url = URL_API + URL_API_GET_SETTING;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        SettingListData settingListData = SettingListData.create(bundle);
        if (settingListData != null && settingListData.isOK()) {
            YKUtilOffline.setCacheAccountSettingDataList(settingListData);
            YKUtilFile.DOC_PREVIEW_FILES_TYPE_HASH_MAP = settingListData.getPreviewArrayMap();
            YKUtilFile.CEDIT_FILES_TYPE_HASH_MAP = settingListData.getCeditArrayMap();
        }
        return settingListData;
    }

    /**
     * Lists the devices the current member has used; the reply is parsed as ActiveDeviceListData.
     */
    public AsyncTask getActiveDeviceList(HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_MEMBER_ACTIVE_DEVICE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_MEMBER_ACTIVE_DEVICE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return ActiveDeviceListData.create(bundle);
                    }
                });
    }

    /**
     * The path is written inline rather than as a constant. The version argument is sent under the
     * key edit.
     */
    public AsyncTask getCEditUrl(HttpEngine.DataListener listener, int mountId, String fullPath, int version) {
        String url = URL_API + "/2/file/cedit_url";
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", "" + mountId);
        params.put("fullpath", fullPath);
        params.put("edit", "" + version);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_CEDIT, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return CEditData.create(bundle);
                    }
                });
    }

    /**
     * show_detail is "1" or "0" from descs. The list is fetched in one blocking call with no start
     * or size.
     */
    public MemberListData getCommonMembersList(boolean descs) {
        String url = URL_API + URL_API_TOP_MEMBER_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("show_detail", descs ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return MemberListData.create(bundle);
    }

    /**
     * Sends no token, only the client id and the configured source, yet is flagged for resigning.
     * A 401 therefore still triggers a token refresh before the resend.
     */
    public SourceData getConfigSource() {
        String url = URL_API + URL_API_CONFIG_SOURCE;
        HashMap<String, String> params = new HashMap<>();
        params.put("client_id", YKConfig.CLIENT_ID);
        params.put("source", YKConfig.CONFIG_SOURCE);
        params.put("sign", generateSignOrderByKey(params));

        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .setNeedResign(true)
                .executeSync();
        return SourceData.create(bundle);
    }

    /**
     * Lists the groups of member memberId inside enterprise entId; the reply is parsed as
     * GroupListData.
     */
    public AsyncTask getContactMemberGroups(int entId, int memberId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_CONTACT_MEMBER_GROUPS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("_member_id", String.valueOf(memberId));
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_CONTACT_MEMBER_GROUPS, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {

                        return GroupListData.create(bundle);
                    }
                });
    }

    /**
     * initLibLogList calls this and caches the list offline when it is OK.
     */
    public LibLogoListData getDefaultLibLogos() {
        String url = URL_API + URL_API_GET_DEFAULT_LIB_LOGOS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return LibLogoListData.create(bundle);
    }

    /**
     * Sent as POST, unlike most list reads here; the reply is parsed as DeviceListData.
     */
    public AsyncTask getDeviceList(HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_GET_DEVICE_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_DEVICE_LIST, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return DeviceListData.create(bundle);
                    }
                });
    }

    /**
     * Lists a folder shared through a dialog message. dialog_id and message_id travel with the
     * mount and path, and up to MAX_PAGE_SIZE entries are fetched in one call.
     */
    public FileListData getDialogFolderFileListSync(int mountId, String fullPath, String dialogId, String messageId) {
        String url = URL_API + URL_API_FILE_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("dialog_id", dialogId);
        params.put("message_id", messageId);
        params.put("token", getToken());
        params.put("size", MAX_PAGE_SIZE + "");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileListData.create(bundle, fullPath, mountId);

    }

    /**
     * The caller supplies the dialog service base URL, and the dialog id is appended as a path
     * segment. dateline here is the current time in milliseconds, whereas getDialogs sends the
     * caller's dateline.
     */
    public AsyncTask getDialogInfo(String url, final String dialogId, HttpEngine.DataListener listener) {
        url = url + "/" + dialogId;
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", System.currentTimeMillis() + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_DIALOG_INFO, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return DialogData.create(bundle, dialogId);
                    }
                });
    }

    /**
     * The message id is appended to the caller's URL as a path segment; dateline is
     * System.currentTimeMillis().
     */
    public AsyncTask getDialogMessageInfo(String url, String messageId, HttpEngine.DataListener listener) {
        url = url + "/" + messageId;
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", System.currentTimeMillis() + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_DIALOG_MESSAGE_INFO, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return DialogMessageData.create(bundle);
                    }
                });
    }

    /**
     * Asks getServerSite for the "m-dialog" type with no storage point; the returned list is where
     * the dialog URLs used by the calls below come from.
     */
    public ServerListData getDialogServerSite() {
        return getServerSite("m-dialog");
    }

    /**
     * The URL comes from the caller, and only records newer than the given dateline are requested.
     * It blocks and returns the parsed DialogListData.
     */
    public DialogListData getDialogs(String url, long dateline) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", dateline + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return DialogListData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync());
    }

    /**
     * Same shape as getDialogs, parsed as read-state records.
     */
    public DialogReadListData getDialogsRead(String url, long dateline) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", dateline + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return DialogReadListData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync());
    }

    /**
     * Same shape as getDialogs. The raw bundle is logged through DebugFlag before parsing.
     */
    public DialogSettingListData getDialogsSetting(String url, long dateline) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", dateline + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        DebugFlag.logInfo(LOG_TAG, "getDialogsSetting:" + bundle.toString());
        return DialogSettingListData.create(bundle);
    }

    /**
     * Returns the URLs from FileUrlData only when the reply is OK, and a zero-length array
     * otherwise. Callers can therefore test length without a null check on failure.
     */
    public String[] getDownloadFileUrlByFileHash(int mountId, String hashValue, String urlType) {
        String url = URL_API + URL_API_GET_URL_BY_FILEHASH;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("filehash", hashValue);
        params.put("net", urlType);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        FileUrlData urlData = new FileUrlData(bundle);
        if (urlData.isOK()) {
            return urlData.getUrls();
        } else {
            return new String[0];
        }
    }

    /**
     * Resolves download URLs through /2/file/open by path and hid. A failed reply gives an empty
     * array, like the hash variant.
     */
    public String[] getDownloadFileUrlByPath(int mountId, String fullPath, String hashValue) {
        String url = URL_API + URL_API_OPEN;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("hid", hashValue);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        FileUrlData urlData = new FileUrlData(bundle);
        if (urlData.isOK()) {
            return urlData.getUrls();
        } else {
            return new String[0];
        }
    }

    /**
     * initEnts calls this and requires both a non-null result and isOK before writing the
     * enterprise table.
     */
    public EntListData getEntInfo() {
        String url = URL_API + URL_API_GET_ACCOUNT_ENT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return EntListData.create(bundle);
    }

    /**
     * start and size are sent as the caller's strings, with no defaults. The reply is parsed by
     * createCollectData, not the plain list parser.
     */
    public FileListData getFavoritesFiles(int favId, String start, String size) {
        String url = URL_API + URL_API_FAVORITES_GET_FILES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("start", start);
        params.put("size", size);
        params.put("fav_id", favId + "");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileListData.createCollectData(bundle);
    }

    /**
     * type selects which kind of favorites groups to list; the reply is parsed as
     * FavoritesListData.
     */
    public AsyncTask getFavoritesList(HttpEngine.DataListener listener, int type) {
        String url = URL_API + URL_API_FAVORITES_GET_FAVORITES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("type", "" + type);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_GET_FAVORITES, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FavoritesListData.create(bundle);
                    }
                });
    }

    /**
     * Calls execute directly with no network pre-check, and reports under the bare request code
     * 50. An offline call still ends with a listener callback, carrying whatever FileData.create
     * makes of an empty Bundle.
     */
    public AsyncTask getFileInfo(final String fullpath, final int mountId, final String hid, final HttpEngine.DataListener listener) {
        return new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return getFileInfoSync(fullpath, mountId, hid);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(50, result, FILE_SIZE_NONE);
                }
            }
        }.execute("");
    }

    /**
     * Identifies the file by content hash, under the key hash, instead of by path and hid.
     */
    public FileData getFileInfoByHash(String hash, int mountId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("hash", hash);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        String url = URL_API + URL_API_GET_FILE_INFO;
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileData.create(bundle);
    }

    /**
     * String.valueOf turns a null fullpath or hid into the text "null" rather than leaving the key
     * out.
     */
    public FileData getFileInfoSync(String fullpath, int mountId, String hid) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", String.valueOf(fullpath));
        params.put("hid", String.valueOf(hid));
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        String url = URL_API + URL_API_GET_FILE_INFO;
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileData.create(bundle);
    }

    /**
     * Returns null, without a request or a listener callback, when the file has no path. A
     * trailing "/" is stripped, so "docs/sub/" is sent as "docs/sub". The mount id comes from
     * fileData, and the mountId argument is only handed to ShareLinkData.
     */
    public AsyncTask getFileLink(HttpEngine.DataListener listener, int mountId, final FileData fileData, String timeStart, String timeEnd
            , String permission, String password, String scope, String authems, int countLimit, int timesLimit) {
        final String fullpath = fileData.getFullpath();
        if (TextUtils.isEmpty(fullpath)) {
            return null;
        }
        final String dictPath = fullpath.endsWith("/") ? fullpath.substring(0, fullpath.length() - 1) : fullpath;
        String url = URL_API + URL_API_FILE_LINK;
        HashMap<String, String> params = new HashMap<>();

        params.put("mount_id", "" + fileData.getMountId());
        params.put("fullpath", dictPath);
        // startline is optional, but deadline, auth, password and scope are always put, even when
        // empty or null.
        if (!TextUtils.isEmpty(timeStart)) {
            params.put("startline", timeStart);
        }
        params.put("deadline", timeEnd);
        params.put("auth", permission);
        params.put("password", password);
        params.put("scope", scope);
        params.put("token", getToken());
        // keep is sent only for a positive count, so 0 means unlimited by leaving it out.
        if (countLimit > 0) {
            params.put("keep", "" + countLimit);
        }
        // Here 0 is sent, and only negative values omit access_limit. For example, timesLimit 0
        // sends access_limit=0, while -1 sends nothing.
        if (timesLimit >= 0) {
            params.put("access_limit", "" + timesLimit);
        }
        if (!TextUtils.isEmpty(authems)) {
            params.put("authems", "" + authems);
        }
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_LINK, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return ShareLinkData.create(bundle, mountId, fileData);
                    }
                });

    }

    /**
     * With isOnlyFolder, dir=1 is added. Up to MAX_PAGE_SIZE entries are fetched in one blocking
     * call and parsed with the path and mount attached.
     */
    public FileListData getFileListSync(int mountId, String fullPath, boolean isOnlyFolder) {
        String url = URL_API + URL_API_FILE_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        if (isOnlyFolder) {
            params.put("dir", "1");
        }
        params.put("token", getToken());
        params.put("size", MAX_PAGE_SIZE + "");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileListData.create(bundle, fullPath, mountId);

    }

    /**
     * Lists deleted files under fullPath in the recycle bin; the result is parsed with the path
     * and mount like a normal listing.
     */
    public AsyncTask getFileRecycle(HttpEngine.DataListener listener, final String fullPath, final int mountId) {
        String url = URL_API + URL_API_FILE_RECYCLE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_LIB_FILE_RECYLE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FileListData.create(bundle, fullPath, mountId);
                    }
                });
    }

    /**
     * Fetches one page of remarks. dataId is not sent but attached to the parsed list.
     */
    public AsyncTask getFileRemarkList(int mountId, final int dataId, String fullPath, final int start, int size, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_GET_FILE_REMARK_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullPath);
        params.put("start", start + "");
        params.put("size", size + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_FILE_REMARK_LIST, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        FileRemarkListData remarkListData = FileRemarkListData.create(bundle, dataId);
                        // Only the first page (start 0) is written to the offline cache, so later
                        // pages never overwrite it. This runs on the main thread inside
                        // onPostExecute.
                        if (start == 0) {
                            YKUtilOffline.setCacheFileRemarkList(remarkListData);
                        }
                        return remarkListData;
                    }
                });
    }

    /**
     * Reads folder attributes by mount, path and hash, parsed by the folder-specific
     * createFolderAttribute.
     */
    public FileData getFolderAttribute(int mountId, String fullPath, String hashValue) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullPath);
        params.put("hash", hashValue);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        String url = URL_API + URL_API_GET_FILE_ATTRIBUTE;
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileData.createFolderAttribute(bundle);
    }

    /**
     * size "10000" asks for all group permission entries under fullpath in one reply.
     */
    public AsyncTask getGroupFolderPermission(int mountId, String fullpath, DataListener listener) {
        String url = URL_API + URL_API_GET_GROUP_PERMISSIONS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullpath);
        params.put("size", "10000");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_GROUP_PERMISSIONS, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FolderPermissionListData.createGroupPermission(bundle);
                    }
                });
    }

    /**
     * Lists subgroups of groupId in enterprise entId; it blocks.
     */
    public GroupListData getGroupFromGroup(int entId, int groupId) {
        String url = URL_API + URL_API_GROUP_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("group_id", String.valueOf(groupId));
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return GroupListData.create(bundle);
    }

    /**
     * with_info is "1" or "0" from withInfo. Lists the groups linked to library orgId.
     */
    public RelativeGroupListData getGroupRelative(int orgId, boolean withInfo) {
        String url = URL_API + URL_API_LIBRARY_GROUPS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("with_info", withInfo ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return RelativeGroupListData.create(bundle);
    }

    /**
     * Asks for up to 1000 versions in one reply. dataId is not sent but given to HistoryDataList
     * for the listener.
     */
    public AsyncTask getHistory(HttpEngine.DataListener listener, int mountId,
                                final int dataId, String fullpath) {
        String url = URL_API + URL_API_GET_FILE_HISTORY;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", fullpath);
        params.put("size", "1000");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILE_HISTORY, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return HistoryDataList.create(bundle, dataId);
                    }
                });
    }

    /**
     * Fetches the member's recently viewed files, parsed by createLastVisitFile.
     */
    public FileListData getLastVisitFile() {
        String url = URL_API + URL_API_MEMBER_LAST_VISIT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return FileListData.createLastVisitFile(bundle);
    }

    /**
     * Async wrapper for the blocking overload below, started through executeTask so offline calls
     * short-circuit.
     */
    public AsyncTask getLibInfo(final int mountId, final int orgId, final DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return getLibInfo(mountId, orgId);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_GET_LIB_INFO, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_GET_LIB_INFO);
    }

    /**
     * A positive mountId wins and org_id is then not sent; otherwise orgId is used. For example,
     * mountId 0 with orgId 12 sends org_id=12, while mountId 5 with orgId 12 sends only
     * mount_id=5.
     */
    public CompareMount getLibInfo(int mountId, int orgId) {
        String url = URL_API + URL_API_LIB_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        if (mountId > 0) {
            params.put("mount_id", "" + mountId);
        } else {
            params.put("org_id", "" + orgId);
        }
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return CompareMount.create(bundle);
    }

    /**
     * memberId is not part of the request; it is only passed to createMemberPermission so the
     * parser can pick that member's entries out of the full list.
     */
    public AsyncTask getMemberFolderPermission(int mountId, final int memberId, String fullpath, DataListener listener) {
        String url = URL_API + URL_API_GET_MEMBER_PERMISSIONS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", mountId + "");
        params.put("fullpath", fullpath);
        params.put("size", "10000");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_MEMBER_PERMISSIONS, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FolderPermissionListData.createMemberPermission(bundle, memberId);
                    }
                });
    }

    /**
     * Fixed page size 500; start pages through the group. keyword and show_child are always sent,
     * keyword even when null.
     */
    public MemberListData getMemberFromGroup(int entId, int groupId, int start, int orderBy, String nameLikeKeyword, int showChild) {
        String url = URL_API + URL_API_GROUP_MEMBER_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("group_id", String.valueOf(groupId));
        params.put("start", "" + start);
        params.put("size", "500");
        params.put("order", String.valueOf(orderBy));
        params.put("keyword", nameLikeKeyword);
        params.put("show_child", showChild + "");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return MemberListData.create(bundle);
    }

    /**
     * Falls back to 0 when no account data is cached in memory or offline.
     */
    public int getMemberId() {
        mAccountInfoData = getAccountInfoData();
        if (mAccountInfoData != null) {
            return mAccountInfoData.getMemberId();
        }
        return 0;
    }

    /**
     * Async wrapper over the blocking getMemberInfo, run through executeTask under
     * API_ID_CONTACT_MEMBER_INFO.
     */
    public AsyncTask getMemberInfo(final int entId, final int memberId, HttpEngine.DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return getMemberInfo(entId, memberId);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_CONTACT_MEMBER_INFO, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_CONTACT_MEMBER_INFO);
    }

    /**
     * Looks up member memberId in enterprise entId. The member id goes under _member_id.
     */
    public MemberData getMemberInfo(int entId, int memberId) {
        String url = URL_API + URL_API_CONTACT_MEMBER_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("ent_id", "" + entId);
        params.put("_member_id", "" + memberId);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return MemberData.create(bundle);
    }

    /**
     * Returns "" rather than null when no account data is cached anywhere.
     */
    public String getMemberName() {
        String memberName = "";
        mAccountInfoData = getAccountInfoData();
        if (mAccountInfoData != null) {
            memberName = mAccountInfoData.getMemberName();
        }
        return memberName;
    }

    /**
     * Fixed page size 500, paged by start. with_info and with_group are each "1" or "0".
     */
    public RelativeMemberListData getMemberRelative(int orgId, int start, boolean withInfo, boolean withGroup) {
        String url = URL_API + URL_API_LIBRARY_MEMBERS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("start", "" + start);
        params.put("size", "" + 500);
        params.put("with_info", withInfo ? "1" : "0");
        params.put("with_group", withGroup ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return RelativeMemberListData.create(bundle);
    }

    /**
     * Async wrapper for the blocking overload, run through executeTask; the dialog id is only used
     * to tag the parsed result.
     */
    public AsyncTask getMessageInDialog(final String url, final String dialogId, final long dataLine, final int size, final String direction, final boolean contain, final HttpEngine.DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return getMessageInDialog(url, dialogId, dataLine, size, direction, contain);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_GET_MESSAGE_IN_DIALOG, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_GET_MESSAGE_IN_DIALOG);
    }

    /**
     * "" + direction sends the text "null" for a null direction. filter is "1" when contain is
     * true, else "0".
     */
    public DialogMessageListData getMessageInDialog(String url, String dialogId, long dateLine, int size, String direction, boolean contain) {
        HashMap<String, String> params = new HashMap<>();
        params.put("dateline", dateLine + "");
        params.put("size", size + "");
        params.put("direction", "" + direction);
        params.put("filter", contain ? "1" : "0");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return DialogMessageListData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync(), dialogId);
    }

    /**
     * Pages forward from FromDateLine, sent as from_dateline, with no direction or filter keys.
     */
    public DialogMessageListData getMessagesInDialog(String url, String dialogId, long FromDateLine, int size) {
        HashMap<String, String> params = new HashMap<>();
        params.put("from_dateline", FromDateLine + "");
        params.put("size", size + "");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return DialogMessageListData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync(), dialogId);
    }

    /**
     * initMounts calls this and writes the mount table only from an OK reply.
     */
    public CompareMountList getMountsInfo() {
        String url = URL_API + URL_API_GET_ACCOUNT_MOUNT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return CompareMountList.create(bundle);
    }

    /**
     * Requests the whole listing (size -1) of fullPath or of its parent. The RedirectData receives
     * the original fullPath, not the listed path, together with the action, openAction and request
     * object.
     */
    public AsyncTask getPermissionOfList(HttpEngine.DataListener listener, int mountId, String fullPath,
                                         final int action, final int openAction, final Object requestJsonObject) {

        String searchPath = fullPath;
        // 非文件夹时取父目录的列表
        if (action != 1) {
            searchPath = YKUtil.getParentPath(fullPath);
        }
        String url = URL_API + URL_API_FILE_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", searchPath);
        params.put("token", getToken());
        params.put("size", "-1");
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_GET_PERMISSION_OF_LIST, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return new RedirectData(bundle, mountId, fullPath, action, openAction, requestJsonObject);
                    }
                });
    }

    /**
     * Lists searchPath exactly as given; unlike the async overload, there is no parent-path step,
     * so the caller picks the folder.
     */
    public RedirectData getPermissionOfList(int mountId, String searchPath) {
        String url = URL_API + URL_API_FILE_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("fullpath", searchPath);
        params.put("token", getToken());
        params.put("size", "-1");
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeSync();
        return new RedirectData(bundle);
    }

    /**
     * An OK reply is cached offline through setCacheEntDataList before being returned.
     */
    public EntRoleListData getRolesData(int entId) {
        String url = URL_API + URL_API_ACCOUNT_ROLES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        EntRoleListData roleListData = EntRoleListData.create(bundle);
        if (roleListData != null && roleListData.isOK()) {
            YKUtilOffline.setCacheEntDataList(roleListData);
        }
        return roleListData;
    }

    /**
     * 获取指定类型的服务器地址
     */
    public ServerListData getServerSite(String type) {
        // An empty storage point makes the two-argument overload leave storage_point out.
        return getServerSite(type, "");
    }

    /**
     * 获取指定类型和存储点的服务器地址
     */
    public ServerListData getServerSite(String type, String storage_point) {
        // Posts the service type and, when non-empty, a storage point, and returns the parsed
        // server list. getDialogServerSite asks for "m-dialog" this way.
        String url = URL_API + URL_API_GET_SERVER_SITE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        if (!TextUtils.isEmpty(storage_point)) {
            params.put("storage_point", storage_point);
        }
        params.put("type", type);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .setNeedResign(true)
                .executeSync();
        return ServerListData.create(bundle);
    }

    /**
     * 取快捷操作列表
     */
    public ShortCutsList getShortCuts() {
        // Parsed by createJsonString; initShortCuts stores the raw JSON string from it in the
        // local shortcut table.
        String url = URL_API + URL_API_GET_SHORTCUTS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper().
                setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync();
        return ShortCutsList.createJsonString(bundle);
    }

    /**
     * Builds a signed link from YKConfig.URL_OSS_WEBSITE, or returns "" when no token can be had.
     * n is random in 0 to 65534 and t is the current Unix time. The sign covers url, n, t and
     * token, with url unencoded. The six format arguments are scheme, UTF-8 encoded url, token, t,
     * n and encoded sign, in that order, and the format string must take them in that order.
     */
    public String getSsoUrl(String url, boolean isHttps) {
        String ssoUrl = "";
        Random random = new Random();
        int n = random.nextInt(65535);
        long t = Util.getUnixDateline();
        // Checks the field directly rather than through getToken. A token stored in config but not
        // yet loaded therefore triggers refreshToken instead of a config read.
        if (mToken == null) {
            refreshToken();
        }
        if (mToken != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("n", "" + n);
            params.put("t", "" + t);
            params.put("token", mToken);
            String sign = generateSignOrderByKey(params);
            ssoUrl = String.format(YKConfig.URL_OSS_WEBSITE
                    , isHttps ? "https://" : "http://"
                    , URLEncoder.encodeUTF8(url)
                    , mToken
                    , "" + t
                    , n
                    , URLEncoder.encodeUTF8(sign)
            );
        }
        return ssoUrl;
    }

    /**
     * Lists the storage points available to enterprise entId; createLibrary takes one of them as
     * storage_point.
     */
    public AsyncTask getStoragePoint(HttpEngine.DataListener listener, int entId) {
        String url = URL_API + URL_API_GET_LIB_STORAGE_POINT;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", entId + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_LIB_STORAGE_POINT, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return LibStoragePointListData.create(bundle);
                    }
                });
    }

    /**
     * Lazily loads the token from stored config whenever the in-memory value is empty. Most calls
     * build their map through this, so after releaseEngine the persisted token is picked up again.
     */
    @Override
    public String getToken() {
        if (TextUtils.isEmpty(mToken)) {
            mToken = YKConfig.getToken(CustomApplication.getInstance());
        }
        return mToken;
    }

    /**
     * The hash is sent under the key id, together with the mount.
     */
    public VideoTransData getTransStatus(int mountId, String hash) {
        String url = URL_API + URL_API_GET_TRANS_STATUS;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", String.valueOf(mountId));
        params.put("token", getToken());
        params.put("id", hash);
        params.put("sign", generateSignOrderByKey(params));
        return VideoTransData.create(new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(true)
                .executeSync());
    }

    /**
     * Polls a full URL given by the caller, with no params, token or sign. setParams is never
     * called, so the params passed on are null.
     */
    public VideoTransData getTransStatus(String url) {
        return VideoTransData.create(new RequestHelper()
                .setUrl(url)
                .setMethod(RequestMethod.GET)
                .setNeedResign(false)
                .executeSync());
    }

    /**
     * Reports under the bare request code 49. open is "1" or "0"; net is the caller's urlType.
     */
    public AsyncTask getUrlByFileHash(int mountId, String hashValue, String urlType, boolean open, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_GET_URL_BY_FILEHASH;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", String.valueOf(mountId));
        params.put("filehash", hashValue);
        params.put("net", urlType);
        params.put("open", open ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, 49, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return new FileUrlData(bundle);
                    }
                });
    }

    /**
     * Calls NetConnection.sendRequestByState directly, bypassing RequestHelper. There is therefore
     * no network pre-check, no sign and no retry.
     */
    public HeadUrlResData getUrlStatus(String url) {
        Bundle bundle = NetConnection.sendRequestByState(url, RequestMethod.GET, null, null);
        return HeadUrlResData.create(bundle);
    }

    /**
     * Throws GKException when the reply is missing or its code is not 200; only a 200 reply is
     * cached offline.
     */
    public void initConfigSource() throws GKException {
        SourceData sourceData = getConfigSource();
        if (sourceData == null) {
            throw new GKException("initLibLogList fail");
        }
        if (sourceData.getCode() != 200) {
            throw new GKException("initLibLogList fail");
        }
        YKUtilOffline.setCacheSource(sourceData);
    }

    /**
     * Writes the enterprise table first, then fetches library sort data once per enterprise, one
     * blocking request each. Each result gets its enterprise id, is turned into JSON with Gson and
     * saved in config under that id. Enterprises whose sort data comes back null are skipped
     * without error.
     */
    public void initEnts() throws GKException {
        EntListData entListData = getEntInfo();

        if (entListData == null) {
            throw new GKException("intEnt fail");
        }
        if (!entListData.isOK()) {
            throw new GKException("intEnt fail");
        }

        MountDataBaseManager mountDataBaseManager = MountDataBaseManager.getInstance();
        mountDataBaseManager.initEntsTable(entListData.getList());

        ArrayList<EntData> entDatas = entListData.getList();
        Gson gson = new Gson();
        if (entDatas != null) {
            for (EntData entData : entDatas) {
                MountSortData mountSortData = librarySortCompat(entData.getEntId());
                if (mountSortData != null) {
                    mountSortData.setEntId(entData.getEntId());
                    String mountSortDataString = gson.toJson(mountSortData);
                    YKConfig.saveLibrarySortCompat(GKApplication.getInstance(), entData.getEntId(), mountSortDataString);
                }
            }
        }
    }

    /**
     * Fails with GKException on a missing or not-OK reply, which stops initAccountRelativeData
     * before shortcuts and config source.
     */
    public void initLibLogList() throws GKException {
        LibLogoListData libLogList = getDefaultLibLogos();
        if (libLogList == null) {
            throw new GKException("initLibLogList fail");
        }
        if (!libLogList.isOK()) {
            throw new GKException("initLibLogList fail");
        }
        YKUtilOffline.setCacheLibLogo(libLogList);
    }

    /**
     * Runs first in initAccountRelativeData. A missing or not-OK mount list throws before the
     * table is touched, so the old table stays in place.
     */
    public void initMounts() throws GKException {
        CompareMountList mountList = getMountsInfo();
        if (mountList == null) {
            throw new GKException("intEnt fail");
        }
        if (!mountList.isOK()) {
            throw new GKException("intEnt fail");
        }
        MountDataBaseManager mountDataBaseManager = MountDataBaseManager.getInstance();
        mountDataBaseManager.initMountsTable(mountList.getList());
    }

    /**
     * Best-effort: a failed or not-OK reply leaves the shortcut table as it was and does not
     * throw.
     */
    public void initShortCuts() {
        ShortCutsList shortCutsList = getShortCuts();
        if (shortCutsList != null && shortCutsList.isOK()) {
            MountDataBaseManager mountDataBaseManager = MountDataBaseManager.getInstance();
            mountDataBaseManager.initShortCutsTable(shortCutsList.getJsonStr());
        }
    }

    /**
     * Returns null without a request when there is no token, even after the config fallback in
     * getToken.
     */
    public MountSortData librarySortCompat(int entId) {
        if (!TextUtils.isEmpty(getToken())) {
            String url = URL_API + URL_API_LIBRARY_SORT_COMPAT;
            HashMap<String, String> params = new HashMap<>();
            params.put("token", getToken());
            params.put("ent_id", String.valueOf(entId));
            params.put("sign", generateSignOrderByKey(params));
            Bundle bundle = new RequestHelper()
                    .setParams(params)
                    .setUrl(url)
                    .setMethod(RequestMethod.GET)
                    .setNeedResign(true)
                    .executeSync();
            return MountSortData.create(bundle);
        }
        return null;
    }

    /**
     * Logs out without a device id, since accountLogOut skips device_id for "".
     */
    public AsyncTask localAccountLogOut(HttpEngine.DataListener listener) {
        return accountLogOut("", listener);
    }

    /**
     * Async wrapper for the blocking lock, through executeTask. The result has fileData attached
     * so the listener knows which file it refers to.
     */
    public AsyncTask lock(final String fullpath, final int mountId, final FileData fileData, HttpEngine.DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return lock(fullpath, mountId, fileData);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_LOCK, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_LOCK);
    }


    /**
     * Toggles the lock state. A file whose getLock() is above 0 is sent "unlock", any other value
     * sends "lock". For example, getLock() 1 unlocks and 0 locks. Returns null when the reply
     * cannot be parsed.
     */
    public BaseData lock(String fullPath, int mountId, final FileData fileData) {
        String url = URL_API + URL_API_LOCK;
        HashMap<String, String> params = new HashMap<>();
        params.put("fullpath", fullPath);
        params.put("mount_id", "" + mountId);
        params.put("lock", fileData.getLock() > 0 ? "unlock" : "lock");
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        BaseData data = BaseData.create(new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeSync());
        if (data == null) {
            return null;
        }
        // The request's FileData rides along on the result so the caller can update that item
        // without a lookup.
        data.setObj(fileData);
        return data;
    }

    /**
     * Runs loginSync through executeTask; offline with a listener gives an immediate null with 1.
     */
    public AsyncTask loginAsync(final String userName, final String pwd, HttpEngine.DataListener listener) {
        AsyncTask task = new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                return loginSync(userName, pwd);
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_LOGIN, result, FILE_SIZE_NONE);
                }
            }
        };
        return new RequestHelper().executeTask(task, listener, API_ID_LOGIN);
    }

    /**
     * Password grant to the oauth endpoint; the password is sent as given, with device info and
     * client id. Any parsed reply overwrites the in-memory token, refresh token and dateline
     * without an isOK check. Nothing is persisted here.
     */
    public OauthData loginSync(String userName, String pwd) {
        String url = URL_OAUTH;
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", userName);
        params.put("password", pwd);
        params.put("info", YKUtil.osInfo(YKConfig.CLIENT_ID));
        params.put("device", YKUtil.deviceUniqueId());
        params.put("client_id", YKConfig.CLIENT_ID);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .executeSync();
        OauthData oauthData = OauthData.create(bundle);
        if (oauthData != null) {
            mToken = oauthData.getToken();
            mRefreshToken = oauthData.getRefresh_token();
            mDateline = oauthData.getDateline();
        }
        return oauthData;
    }

    /**
     * gkkey grant. dateline is the current time in milliseconds. There is no resigning, since a
     * token is not sent yet.
     */
    public AsyncTask otherMethodToLoginAsync(String gkKey, HttpEngine.DataListener listener) {
        String url = URL_OAUTH;
        HashMap<String, String> params = new HashMap<>();
        params.put("gkkey", gkKey);
        params.put("grant_type", "gkkey");
        params.put("info", YKUtil.osInfo(YKConfig.CLIENT_ID));
        params.put("device", YKUtil.deviceUniqueId());
        params.put("client_id", YKConfig.CLIENT_ID);
        params.put("dateline", System.currentTimeMillis() + "");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setUrl(url)
                .setMethod(RequestMethod.POST)
                .executeWithCallback(listener, API_ID_OTHER_METHOD_LOGIN, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        // Runs on the main thread. Token and refresh token are replaced when
                        // parsing succeeds, but mDateline is not updated on this path, and nothing
                        // is persisted.
                        OauthData oauthData = OauthData.create(bundle);
                        if (oauthData != null) {
                            mToken = oauthData.getToken();
                            mRefreshToken = oauthData.getRefresh_token();
                        }
                        return oauthData;
                    }
                });

    }

    /**
     * Leaves library orgId. orgId is handed to QuitLibData so the listener knows which library was
     * left.
     */
    public AsyncTask quitLib(HttpEngine.DataListener listener, int orgId) {
        String url = URL_API + URL_API_QUIT_LIB;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_QUIT_LIB, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return QuitLibData.create(bundle, orgId);
                    }
                });
    }

    /**
     * Returns true only after a successful refresh, which is also persisted through
     * restoreAuthInfo. With no refresh token in memory or config, it shows a toast, logs out and
     * returns false without a request. A reply with one of the listed OAuth errors logs out. Any
     * other failure returns false and keeps the session. It blocks, and is called from request
     * threads by requestWithTokenRetry.
     */
    @Override
    public boolean refreshToken() {
        // The in-memory value wins; config is read only when the field is null, for example right
        // after releaseEngine.
        if (mRefreshToken == null) {
            mRefreshToken = YKConfig.getRefreshToken(CustomApplication.getInstance());
            if (mRefreshToken == null) {
                // showCrossThreadToast is used because this can run on a background request
                // thread, where a plain toast cannot be shown.
                YKUtilDialog.showCrossThreadToast(R.string.tip_access_userinfo_exception);
                YKUtil.logOut(GKApplication.getInstance(), false);
                return false;
            }
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "refresh_token");
        params.put("refresh_token", mRefreshToken);
        params.put("info", YKUtil.osInfo(YKConfig.CLIENT_ID));
        params.put("device", YKUtil.deviceUniqueId());
        params.put("client_id", YKConfig.CLIENT_ID);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setUrl(URL_OAUTH)
                .setMethod(RequestMethod.POST)
                .setParams(params)
                .executeSync();
        OauthData oauthData = OauthData.create(bundle);
        if (oauthData != null) {
            if (oauthData.isOK()) {
                // The replaced token is kept in the inherited mOldToken before being overwritten.
                mOldToken = mToken;
                mToken = oauthData.getToken();
                mRefreshToken = oauthData.getRefresh_token();
                mDateline = oauthData.getDateline();
                // Persisting right after the swap keeps stored config in line with memory, so
                // getToken and the next refresh after a restart see the new pair.
                restoreAuthInfo();
                return true;
            } else {
                // Only these six error strings end the session. Other errors, for example a
                // network failure that still parses, return false and leave the user logged in.
                if (oauthData.getError().equals("invalid_client")
                        || oauthData.getError().equals("invalid_grant")
                        || oauthData.getError().equals("unauthorized_client")
                        || oauthData.getError().equals("access_denied")
                        || oauthData.getError().equals("invalid_token")
                        || oauthData.getError().equals("deprecated_client")) {
                    YKUtil.logOut(CustomApplication.getInstance(), false);
                }
            }
            DebugFlag.logInfo(LOG_TAG, "refresh token failed");
        }
        return false;
    }

    /**
     * Signed with the client id instead of a token and not flagged for resigning, since there is
     * no session yet.
     */
    public AsyncTask registerAsync(HttpEngine.DataListener listener, String userName, String email, String pwd) {
        String url = URL_API + URL_API_REGISTER;
        HashMap<String, String> params = new HashMap<>();
        params.put("name", userName);
        params.put("email", email);
        params.put("password", pwd);
        params.put("client_id", YKConfig.CLIENT_ID);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .executeWithCallback(listener, API_ID_REGISTER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Sent as GET like addGroupMember. memberIds goes under _member_ids as one string.
     */
    public AsyncTask removeGroupMember(int entId, int groupId, String memberIds, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_REMOVE_GROUP_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("group_id", "" + groupId);
        params.put("_member_ids", memberIds);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_REMOVE_GROUP_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * The reply is parsed with the old mount and fullpath, not the new name; the caller gets the
     * result paired with the original item.
     */
    public AsyncTask renameFileAsync(final FileData fileData, final String newFileName, final HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_RENAME;
        HashMap<String, String> params = new HashMap<>();
        params.put("mount_id", "" + fileData.getMountId());
        params.put("newname", newFileName);
        params.put("fullpath", fileData.getFullpath());
        params.put("machine", Build.BRAND);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FILERENAME, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FileOperationData.create(bundle, fileData.getMountId(), fileData.getFullpath());
                    }
                });
    }

    /**
     * Writes the in-memory token, refresh token and login dateline to config. Call it after these
     * fields change if the change should survive a restart; refreshToken does so itself.
     */
    public void restoreAuthInfo() {
        YKConfig.saveToken(GKApplication.getInstance(), mToken);
        YKConfig.saveRefreshToken(GKApplication.getInstance(), mRefreshToken);
        YKConfig.saveLoginDateline(CustomApplication.getInstance(), mDateline);
    }

    /**
     * Restores the version identified by hid as the current file at fullpath.
     */
    public AsyncTask revert(String fullpath, int mountId, String hid, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_REVERT;
        HashMap<String, String> params = new HashMap<>();
        params.put("fullpath", fullpath);
        params.put("mount_id", "" + mountId);
        params.put("hid", hid);
        params.put("token", getToken());
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_REVERT, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Saves a file received in dialog dialogId, on dialogMountId at dialogFullPath, into the
     * target mount and folder under fileName. filesize is sent as decimal text.
     */
    public AsyncTask saveFile(int dialogMountId, String dialogFullPath, String fileName, String hash, long fileSize, int targetMountId, String targetFullPath, String dialogId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_FILE_SAVE;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", "" + dialogMountId);
        params.put("fullpath", dialogFullPath);
        params.put("filename", fileName);
        params.put("filehash", hash);
        params.put("filesize", "" + fileSize);
        params.put("target_mount_id", "" + targetMountId);
        params.put("target_fullpath", targetFullPath);
        params.put("dialog_id", dialogId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_SAVE_FILE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Async variant of the blocking search below, with the same keys, parsed as GroupListData.
     */
    public AsyncTask searchContactGroups(int entId, String keyword, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_CONTACT_SEARCH_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("keyword", keyword);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CONTACT_GROUP_SEARCH, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return GroupListData.create(bundle);
                    }
                });
    }

    /**
     * Blocking group search within enterprise entId; keyword is put as given, even when null.
     */
    public GroupListData searchContactGroups(int entId, String keyword) {
        String url = URL_API + URL_API_CONTACT_SEARCH_GROUP;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("keyword", keyword);
        params.put("sign", generateSignOrderByKey(params));
        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeSync();
        return GroupListData.create(bundle);
    }

    /**
     * "" + keyword sends "null" for a null keyword. The parsed list is tagged with entId for the
     * listener when parsing succeeds.
     */
    public AsyncTask searchContactMembers(final int entId, int start, String keyword, int size, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_ENT_MEMBER_LIST;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", String.valueOf(entId));
        params.put("start", String.valueOf(start));
        params.put("size", "" + size);
        params.put("keyword", "" + keyword);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CONTACT_MEMBER_SEARCH, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        MemberListData listData = MemberListData.create(bundle);
                        if (listData != null) {
                            listData.setEntIdForSearch(entId);
                        }
                        return listData;
                    }
                });
    }

    /**
     * Paged library member search; with_info and with_group are each "1" or "0".
     */
    public RelativeMemberListData searchLibraryMembers(int orgId, int start, String keyword, int size, boolean withInfo, boolean withGroup) {
        String url = URL_API + URL_API_LIBRARY_MEMBERS;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("org_id", String.valueOf(orgId));
        params.put("start", String.valueOf(start));
        params.put("size", "" + size);
        params.put("keyword", "" + keyword);
        params.put("with_info", withInfo ? "1" : "0");
        params.put("with_group", withGroup ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));

        Bundle bundle = new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeSync();
        return RelativeMemberListData.create(bundle);
    }

    /**
     * The receiver list is turned into JSON with Gson, for example [3, 7] becomes "[3,7]". The
     * content gets emoji conversion before signing. The URL comes from the caller.
     */
    public AsyncTask sendFileWithContent(int entId, String url, ArrayList<Integer> receiver, String file,
                                         String permission, String content, String deadline, HttpEngine.DataListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("receiver", new Gson().toJson(receiver));
        params.put("file", file);
        params.put("permission", permission);
        params.put("content", EmojiMapUtil.replaceUnicodeEmojis(content));
        params.put("deadline", deadline);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_SEND_FILE_WITH_CONTENT, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return DialogMessageListData.createMessageArrangement(bundle);
                    }
                });
    }

    /**
     * Uses PUT on the caller's dialog URL. top and not_disturb are sent as decimal text.
     */
    public AsyncTask setDialogSetting(String url, int top, int disturb, HttpEngine.DataListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("top", "" + top);
        params.put("not_disturb", "" + disturb);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.PUT)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_SET_DIALOG_SETTING, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Edits an existing favorites group by id; createFavorites makes a new one with the same name
     * and color keys.
     */
    public AsyncTask setFavoritesInfo(HttpEngine.DataListener listener, int favId, String favName, String color) {
        String url = URL_API + URL_API_FAVORITES_SET_FAVORITES;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("id", "" + favId);
        params.put("name", favName);
        params.put("color", color);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_FAVORITES_SET_FAVORITES, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return FavoritesItemData.create(bundle);
                    }
                });
    }

    /**
     * fullpaths is passed through as given; the files are removed for good rather than moved to
     * the recycle bin listed by getFileRecycle.
     */
    public AsyncTask setFileDelCompletely(final int mountId, String fullpaths, final HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_FILE_DEL_COMPLETELY;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("fullpaths", fullpaths);
        params.put("mount_id", "" + mountId);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_LIB_FILE_DEL_COMPLETELY, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * is_group is "1" when authorize applies to a group, else "0". authorize is sent as the
     * permission value unchanged.
     */
    public AsyncTask setFilePermission(HttpEngine.DataListener listener, int mountId, String fullpath, String authorize, boolean isGroup) {
        String url = URL_API + URL_API_SET_FILE_PERMISSION;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mount_id", "" + mountId);
        params.put("fullpath", fullpath);
        params.put("permission", authorize);
        params.put("is_group", isGroup ? "1" : "0");
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_SET_FILE_PERMISSION, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Restores the listed recycle bin paths; fullpaths is one caller-joined string.
     */
    public AsyncTask setFileRecover(final int mountId, String fullpaths, final HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_FILE_RECOVER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("fullpaths", fullpaths);
        params.put("mount_id", "" + mountId);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_LIB_FILE_RECOVER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Sent as GET. memberId is a String here and goes under _member_id.
     */
    public AsyncTask transferSuperAdmin(final int entId, String memberId, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_CONTACT_TRANSFER_SUPER_ADMIN;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("_member_id", memberId);
        params.put("sign", generateSignOrderByKey(params));

        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.GET)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_CONTACT_TRANSFER_SUPER_ADMIN, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Shares the update_member endpoint with updateContactMemberState; this variant sends groups,
     * flags and phone, but not state.
     */
    public AsyncTask updateContactMember(int entId, String memberIds, String groupIds, int enablePublishNotice, int enableCreateOrg, String memberPhone, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_CONTACT_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("_member_ids", memberIds);
        params.put("group_ids", groupIds);
        params.put("enable_publish_notice", "" + enablePublishNotice);
        params.put("enable_create_org", "" + enableCreateOrg);
        params.put("member_phone", memberPhone);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_CONTACT_MEMBER, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Sends only state for the listed members. It reports under its own request code, distinct
     * from the general update.
     */
    public AsyncTask updateContactMemberState(int entId, String memberIds, int state, HttpEngine.DataListener listener) {
        String url = URL_API + URL_API_UPDATE_CONTACT_MEMBER;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("ent_id", "" + entId);
        params.put("_member_ids", memberIds);
        params.put("state", "" + state);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_CONTACT_MEMBER_STATE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return NetData.create(bundle);
                    }
                });
    }

    /**
     * Builds a multipart form by hand rather than using RequestHelper, so there is no network
     * pre-check and no automatic retry. The retry is written out inline. The form's sign is
     * computed over a map holding only the token. Returns null when the stream or first upload
     * throws, or when the first reply cannot be parsed.
     */
    public AsyncTask uploadAvatar(final HttpEngine.DataListener listener, final InputStream inputStream) {
        return new AsyncTask<String, Void, Object>() {
            protected Object runInBackground(String... arg0) {
                Object object = null;
                String url = URL_API + URL_API_SET_INFO;
                HashMap<String, String> params = new HashMap<>();
                params.put("token", getToken());
                MsMultiPartFormData form;
                try {
                    // The bytes are read once so that the retry can build a second
                    // ByteArrayInputStream; the original stream could not be read again.
                    byte[] avatarBytes = readAllBytes(inputStream);
                    form = new MsMultiPartFormData(url, "UTF-8");
                    form.addFormField("token", getToken());
                    form.addFormField("sign", generateSignOrderByKey(params));
                    form.addFilePart("file", new ByteArrayInputStream(avatarBytes), "avatar.png");
                    Bundle bundle = form.finish();
                    // A null parse ends the task with a null result, without looking for a 401.
                    BaseData baseData = BaseData.create(bundle);
                    if (baseData == null) {
                        return null;
                    }
                    try {
                        // On 401 the form is rebuilt with the refreshed token and sent again with
                        // the same avatar bytes. If that retry throws, the first, failed result is
                        // returned.
                        if (baseData.getCode() == 401) {
                            refreshToken();
                            reSignParams(params, null);
                            form = new MsMultiPartFormData(url, "UTF-8");
                            form.addFormField("token", getToken());
                            form.addFormField("sign", generateSignOrderByKey(params));
                            form.addFilePart("file", new ByteArrayInputStream(avatarBytes), "avatar.png");
                            object = BaseData.create(form.finish());
                        } else {
                            object = baseData;
                        }
                    } catch (IOException e) {
                        return baseData;
                    }
                } catch (IOException e1) {
                    return null;
                }
                return object;
            }

            @Override
            protected Object doInBackground(String... params) {
                return runInBackground(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReceivedData(API_ID_SETINFO, result, FILE_SIZE_NONE);
                }
            }
        }.execute("");
    }

    /**
     * Queues the upload in NetManager instead of sending it here. Mount and enterprise are 0 and
     * the dialog id with orgId identify the target.
     */
    public void uploadDialogFile(String dialogId, Uri localPath, long dateLine, String hid, String fullPath, long fileSize, int orgId) {
        Context context = CustomApplication.getInstance();
        NetManager.getInstance().addUploadInfo(context, localPath, 0, fullPath, dateLine, 0, hid, fileSize, dialogId, orgId);
    }

    /**
     * Queues a library upload with an empty dialog id and orgId 0, the mirror of uploadDialogFile.
     */
    public void uploadLibraryFile(int mountId, String remotePath, Uri localPath, long dateLine, int entId, String hid, long fileSize) {
        Context appContext = CustomApplication.getInstance();
        NetManager.getInstance().addUploadInfo(appContext, localPath, mountId, remotePath, dateLine, entId, hid, fileSize, "", 0);
    }

    /**
     * Shares set_info with uploadAvatar and uploadUserPhone; this one sends only member_name.
     */
    public AsyncTask uploadUserName(HttpEngine.DataListener listener, String userName) {
        String url = URL_API + URL_API_SET_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("member_name", userName);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_USER_NAME, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Sends only the mobile field to set_info and reports under API_ID_UPDATE_USER_PHONE.
     */
    public AsyncTask uploadUserPhone(HttpEngine.DataListener listener, String phone) {
        String url = URL_API + URL_API_SET_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("mobile", phone);
        params.put("sign", generateSignOrderByKey(params));
        return new RequestHelper()
                .setParams(params)
                .setMethod(RequestMethod.POST)
                .setUrl(url)
                .setNeedResign(true)
                .executeWithCallback(listener, API_ID_UPDATE_USER_PHONE, new RequestHelperCallBack() {
                    @Override
                    public Object getReturnData(Bundle bundle) {
                        return BaseData.create(bundle);
                    }
                });
    }

    /**
     * Turns the raw response Bundle into the object handed to the listener. It is called in
     * onPostExecute, so parsing and any cache writes inside it run on the main thread.
     */
    interface RequestHelperCallBack {
        Object getReturnData(Bundle bundle);
    }

    /**
     * One-shot builder for a single request. It is an inner class so that it can call the engine's
     * requestWithTokenRetry. Fields not set stay null or false; needResign defaults to false, so
     * only calls that set it get the 401 retry.
     */
    class RequestHelper {
        String url;
        RequestMethod method;
        HashMap<String, String> params;
        HashMap<String, String> extraParams;
        String body;
        boolean needResign;
        ArrayList<String> ignoreKeys;

        /**
         * Throws IllegalArgumentException for an empty URL or a null method. executeSync and
         * executeWithCallback check first, but executeTask does not, since it runs a ready-made
         * task.
         */
        private void checkNecessaryParams(String url, RequestMethod method) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url must not be null");
            }
            if (method == null) {
                throw new IllegalArgumentException("method must not be null");
            }

        }

        /**
         * With a listener and no network, the listener gets requestCode, null and 1 at once, and
         * null is returned without starting the task. Without a listener, the task runs even when
         * offline.
         */
        AsyncTask executeTask(AsyncTask<String, Void, Object> task, HttpEngine.DataListener listener, int requestCode) {
            if (listener != null && !YKUtil.isNetworkAvailableEx()) {
                listener.onReceivedData(requestCode, null, 1);
                return null;
            } else {
                return task.execute("");
            }
        }

        /**
         * Same offline short-circuit as executeTask. Otherwise, the request runs in an AsyncTask:
         * the retry path is used when needResign is set, and the parsed result reaches the
         * listener in onPostExecute.
         */
        AsyncTask executeWithCallback(final HttpEngine.DataListener listener, final int requestCode, final RequestHelperCallBack callBack) {
            checkNecessaryParams(url, method);
            if (listener != null && !YKUtil.isNetworkAvailableEx()) {
                listener.onReceivedData(requestCode, null, 1);
                return null;
            } else {
                return new AsyncTask<String, Void, Bundle>() {
                    protected Bundle runInBackground(String... params) {
                        if (needResign) {
                            // RequestHelper.this.params is needed because runInBackground's
                            // varargs parameter is also called params and would otherwise shadow
                            // the field.
                            return requestWithTokenRetry(url, method, RequestHelper.this.params, extraParams, ignoreKeys, body);
                        } else {
                            return NetConnection.sendRequest(url, method, RequestHelper.this.params, extraParams, body);
                        }
                    }

                    protected void handleResult(Bundle bundle) {
                        super.onPostExecute(bundle);
                        // Nothing is delivered when either the callback or the listener is null;
                        // the request still runs and its result is dropped.
                        if (callBack != null && listener != null) {
                            Object resultData = callBack.getReturnData(bundle);
                            listener.onReceivedData(requestCode, resultData, FILE_SIZE_NONE);
                        }
                    }

                    @Override
                    protected Bundle doInBackground(String... params) {
                        return runInBackground(params);
                    }

                    @Override
                    protected void onPostExecute(Bundle result) {
                        handleResult(result);
                    }
                }.execute("");
            }
        }

        /**
         * Offline, it returns an empty Bundle rather than null, whether or not anyone listens.
         * getInt("code") on it is then 0, and each parser gets that empty bundle.
         */
        Bundle executeSync() {
            checkNecessaryParams(url, method);
            if (!YKUtil.isNetworkAvailableEx()) {
                return new Bundle();
            } else {
                if (needResign) {
                    return requestWithTokenRetry(url, method, params, extraParams, ignoreKeys, body);
                } else {
                    return NetConnection.sendRequest(url, method, params, extraParams, body);
                }
            }
        }

        /**
         * Each setter returns this so calls chain, and a later call to the same setter replaces
         * the earlier value.
         */
        RequestHelper setMethod(RequestMethod method) {
            this.method = method;
            return this;
        }

        RequestHelper setParams(HashMap<String, String> params) {
            this.params = params;
            return this;
        }

        RequestHelper setNeedResign(boolean needResign) {
            this.needResign = needResign;
            return this;
        }

        public RequestHelper setIgnoreKeys(ArrayList<String> ignoreKeys) {
            this.ignoreKeys = ignoreKeys;
            return this;
        }

        public RequestHelper setUrl(String url) {
            this.url = url;
            return this;
        }
    }
}
