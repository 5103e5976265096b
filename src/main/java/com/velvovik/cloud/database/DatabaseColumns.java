/*
 * Collects the table names, column names and integer codes used by the app's SQLite tables and its
 * netinfo content provider, plus a few status checks. Nested interfaces group column names by
 * table. The final classes AccountColumns, NetColumns and CompareColumns implement them, so
 * callers reach table and column names through one type. AccountColumns and NetColumns also get
 * BaseColumns' _ID and _COUNT. Many constants share one text: in IChat, C_DIALOG_DATELINE and
 * C_DIALOG_DYNAMIC_DATELINE are both dateline, and C_DIALOG_ENT_ID and C_DIALOG_MEMBER_ENT_ID are
 * both entid, so each pair names a single column. SyncStatus enumerates the sync states of a file.
 */
package com.velvovik.cloud.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据库数据定义
 * 
 */
public class DatabaseColumns {

	/**
	 * Pairs the account table names with IAccount's columns and BaseColumns' _ID, so account code
	 * can reach all of them through one class. TABLE_NAME_ACCOUNT_BACKUP names a second table.
	 */
	public static final class AccountColumns implements BaseColumns, IAccount {

		/**
		 * 账号表名
		 */
		public static final String TABLE_NAME_ACCOUNT = "account";

		/**
		 * 账号表备份表名
		 */
		public static final String TABLE_NAME_ACCOUNT_BACKUP = "account_backup";

	}

	/**
	 * Account columns. C_ACCOUNT_ID here is account_id, while INet.C_ACCOUNT_ID is account. The
	 * same constant name therefore gives different column text depending on the interface it is
	 * read from. A class implementing both interfaces would have to qualify it.
	 */
	public static interface IAccount {

		/**
		 * 账户id
		 */
		public static final String C_ACCOUNT_ID = "account_id";

		/**
		 * 帐号名
		 */
		public static final String C_NAME = "name";

		/**
		 * 企业域
		 */
		public static final String C_DOMAIN = "domain";

	}

	/**
	 * 与网络请求操作相关的表
	 * 
	 */
	public static final class NetColumns implements BaseColumns, INet {

		/**
		 * Also the last path segment of CONTENT_URI, so the provider URI and the table both carry
		 * the name netinfo. VISIBLE_YES (0) and VISIBLE_NO (1) follow the rule stated for
		 * INet.C_VISIBLE: 0 visible, 1 hidden. OPERATION_VERSION_VIEW is 4 rather than 3, so the
		 * operation codes are not contiguous.
		 */
		public static final String TABLE_NAME = "netinfo";
		
		/**
		 * 请求暂停状态
		 */
		public static final int STATUS_PENDING = 1;
		
		/**
		 * 请求压缩中状态
		 */
		public static final int STATUS_COMPRESSING = 2;

		/**
		 * 请求正在进行中状态
		 */
		public static final int STATUS_RUNNING = 3;

		/**
		 * 请求成功状态
		 */
		public static final int STATUS_SUCCESS = 

		4;

		/**
		 * 请求失败状态
		 */
		public static final int STATUS_ERROR = 5;

		/**
		 * 请求删除状态
		 */
		public static final int STATUS_CANCELED = 6;

		/**
		 * 下载类型
		 */
		public static final int TYPE_DOWNLOAD = 1;

		/**
		 * 上传类型
		 */
		public static final int TYPE_UPLOAD = 2;

		/**
		 * 同步状态 未同步
		 */
		public static final int SYNC_NO = 0;

		/**
		 * 同步状态 已经同步
		 */
		public static final int SYNC_YES = 1;
		/**
		 * 浏览状态 可见
		 */
		public static final int VISIBLE_YES = 0;

		/**
		 * 浏览状态 不可见
		 */
		public static final int VISIBLE_NO = 1;

		/**
		 * 请求类型：下载。依赖于path
		 */
		public static final int DATA_TYPE_DOWNLOAD_WITH_PATH = 0;

		/**
		 * 请求类型：下载。依赖于filehash
		 */
		public static final int DATA_TYPE_DOWNLOAD_WITH_FILEHASH = 1;

		/**
		 * 请求操作：普通
		 */
		public static final int OPERATION_NORMAL = 0;

		/**
		 * 请求操作：打开
		 */
		public static final int OPERATION_OPEN = 1;

		/**
		 * 请求操作：分享
		 */
		public static final int OPERATION_SHARE = 2;

		/**
		 * 请求操作：文件版本
		 */
		public static final int OPERATION_VERSION_VIEW = 4;

		/**
		 * Unlike every other constant in this class it is not final, so any code can reassign it,
		 * and each reader gets whatever value was last assigned.
		 */
		public static Uri CONTENT_URI = Uri.parse("content://com.velvovik.yunku3.downloadprovider/netinfo");

		/**
		 * True only for STATUS_PENDING (1); STATUS_COMPRESSING (2) and every other code give
		 * false.
		 */
		public static boolean isStatusSuspended(int status) {
			return (status == STATUS_PENDING);
		}

		/**
		 * Tests a numeric range: 200 through 299 give true, so 204 passes while 199 and 300 fail.
		 */
		public static boolean isStatusSuccess(int status) {
			return (status >= 200 && status < 300);
		}

		/**
		 * Spans both the 400s and the 500s: 400 through 599 give true, so 404 and 503 pass while
		 * 399 and 600 fail.
		 */
		public static boolean isStatusError(int status) {
			return (status >= 400 && status < 600);
		}

		/**
		 * Returns false for every input and never reads status. A caller gets false even for a
		 * value that isStatusSuccess or isStatusError accepts.
		 */
		public static boolean isStatusCompleted(int status) {
			return false;
		}

	}

	/**
	 * 同步数据字段定义
	 */
	public static interface ISync {

		/**
		 * Column names for sync records. C_SYNC_FILESIZE, C_SYNC_PATH and C_SYNC_STATUS repeat
		 * both the field names and the text of ICompare's fields. A class implementing ISync and
		 * ICompare together could use them only qualified; otherwise the compiler reports an
		 * ambiguous reference. This dateline text is also ICompare.C_VERSION_DATELINE.
		 */
		public static final String C_SYNC_DATELINE = "dateline";

		public static final String C_SYNC_FILEDATE = "filedate";

		public static final String C_SYNC_FILESIZE = "filesize";

		/**
		 * member_id keeps its underscore, while IContact's relation tables spell the member column
		 * memberid.
		 */
		public static final String C_SYNC_MEMBER_ID = "member_id";

		/**
		 * mount_id with an underscore matches INet.C_MOUNTID, whereas ICompare and IContact spell
		 * the mount column mountid. The text used must be the one of the table being queried.
		 */
		public static final String C_SYNC_MOUNT_ID = "mount_id";

		public static final String C_SYNC_PATH = "path";

		public static final String C_SYNC_STATUS = "status";

		public static final String C_SYNC_URI_PATH = "uripath";

	}

	/**
	 * 网络请求操作存储数据表定义
	 * 
	 */
	public static interface INet {

		/**
		 * 同步状态
		 */
		public static final String C_SYNC = "sync";

		/**
		 * 目标值。从服务器端获取时，依赖于filehash，path与type只做参考。 向地服务器端更新时，依赖于path
		 */
		public static final String C_URI = "uri";
		/**
		 * 企业id
		 */
		public static final String C_ENT_ID = "entid";

		/**
		 * 目录ID
		 */
		public static final String C_MOUNTID = "mount_id";

		/**
		 * 网络操作类型，上传或者下载
		 */
		public static final String C_TYPE = "type";

		/**
		 * 服务器地址
		 */
		public static final String C_UPLOAD_SERVER = "upload_server";

		/**
		 * 上传会话号，用于检查已上传大小或者续传. 不会删除
		 */
		public static final String C_UPLOAD_SESSION = "upload_session";

		/**
		 * 请求状态
		 */
		public static final String C_STATUS = "status";

		/**
		 * 当前已经更新字节大小
		 */
		public static final String C_CURRENTBYTES = "current";

		/**
		 * 需要更新的字节大小
		 */
		public static final String C_TOTALBYTES = "total";

		/**
		 * 文件更新日期
		 */
		public static final String C_LASTMODIFY = "lastmodify";

		/**
		 * 请求操作类型
		 */
		public static final String C_OPERATION = "operation";

		/**
		 * 同步文件hash字符串
		 */
		public static final String C_FILEHASH = "filehash";

		/**
		 * 请求创建的日期
		 */
		public static final String C_CREATE_DATELINE = "createdateline";

		/**
		 * 是否可见 0可见 1不可见
		 */
		public static final String C_VISIBLE = "visible";

		/**
		 * 请求的MIME类型
		 */
		public static final String C_MIMETYPE = "mimetype";
		/**
		 * 对话ID
		 */
		public static final String C_DIALOG_ID = "dialogid";

		/**
		 * 本地文件
		 */
		public static final String C_DATA = "_data";

		/**
		 * 请求显示名
		 */
		public static final String C_TITLE = "title";

		/**
		 * 文件版本
		 */
		public static final String C_FILE_VERSION = "file_version";

		/**
		 * 账号ID
		 */
		public static final String C_ACCOUNT_ID = "account";

		/**
		 * 服务器路径
		 */
		public static final String C_SERVER_PATH = "server_path";

		/**
		 * 数据类型
		 */
		public static final String C_DATA_TYPE = "data_type";

		/**
		 * 请求当错误时，错误信息
		 */
		public static final String C_ERROR_DESCRIPTION ="error_description";
		
	}

	/**
	 * Its body is empty, so its only members are ICompare's constants. Since it does not implement
	 * BaseColumns, it carries no _ID, unlike AccountColumns and NetColumns.
	 */
	public static final class CompareColumns implements ICompare {
	}

	/**
	 * 对比数据库
	 * 
	 */
	public static interface ICompare {

		/*******
		 * MOUNT TABLE字段
		 ****************/
		/**
		 * 映射云库ID
		 */
		public static final String C_MOUNTS_MOUNTID = "mountid";

		/**
		 * 映射云库名称
		 */
		public static final String C_MOUNTS_NAME = "name";

		/**
		 * 映射云库增加日期
		 */
		public static final String C_MOUNTS_ADD_DATELINE = "adddateline";

		/**
		 * 映射云库企业ID
		 */
		public static final String C_MOUNTS_ENT_ID = "entid";

		/**
		 * 组织机构ID
		 */
		public static final String C_MOUNTS_ORGID = "orgid";
		/**
		 * 组织机构名称
		 */
		public static final String C_MOUNTS_ORGNAME = "orgname ";

		/**
		 * 组织机构存储总量
		 */
		public static final String C_MOUNTS_ORG_TOTAL = "orgtotal";

		/**
		 * 映射云库类型
		 */
		public static final String C_MOUNTS_ORG_TYPE = "orgtype";

		/**
		 * 映射云库LOG图片URL
		 */
		public static final String C_MOUNTS_ORG_LOG_URL = "orglogurl";

		/**
		 * 映射云库下成员数量
		 */
		public static final String C_MOUNTS_MEMBER_COUNT = "membercount";

		/**
		 * 映射云库下group数量
		 */
		public static final String C_MOUNTS_GROUP_COUNT = "groupcount";

		/**
		 * 映射云库存储总量
		 */
		public static final String C_MOUNTS_TOTAL = "total";

		/**
		 * 映射云库存储已使用量
		 */
		public static final String C_MOUNTS_USE = "use";

		/**
		 * 映射云库属性 用于检测 是否要打开此文件库写日志
		 */
		public static final String C_MOUNTS_ORG_PROPERTY = "property";

		/**
		 * 映射云库分配用户的使用权限
		 */
		public static final String C_MOUNTS_ROLE_IDS = "roleids";
		/**
		 * 映射云库各角色对应权限
		 */
		public static final String C_MOUNTS_MEMBER_TYPE = "membertype";

		/**
		 * 是否完成了云库用户初始化
		 */
		public static final String C_MOUNTS_MEMBER_INIT_FLAG = "memberinitflag";

		public static final String C_MOUNTS_STORAGE_ETHERNET = "storageethernet";
		
		/**
		 * The stored text is memberdifferdateline, shorter than the constant name, so a search for
		 * the column text will not find the word different.
		 */
		public static final String C_MOUNTS_MEMBER_DIFFERENT_DATELINE = "memberdifferdateline";
		
		/**
		 * 0=不显示公告（不启用公告功能），1=显示最新公告
		 */
		public static final String C_MOUNTS_ALLOW_NOTIFY = "allownotify";

		/**
		 * 0=不允许更改增值服务（容量、权限、成员限额、群限额等）。 1=允许更改增值服务
		 */
		public static final String C_MOUNTS_ORG_USE = "orguse";

		/**
		 * 拥有者成员ID
		 */
		public static final String C_MOUNTS_OWN_MEMBER_ID = "ownmemberid";
		/**
		 * 云库存储点
		 */
		public static final String C_MOUNTS_STORAGE_POINT = "storagepoint";

		/**
		 * 云库搜索引擎设置-简洁版
		 */
		public static final String C_MOUNTS_ORG_FIND = "orgfind";

		/**
		 * 云库描述
		 */
		public static final String C_MOUNTS_ORG_DESCRIPTION = "orgdescription";

		/**
		 * 云库背景
		 */
		public static final String C_MOUNTS_ORG_BACKGROUND = "orgbackground";

		/**
		 * 云库关联的上下级关系字段
		 */
		public static final String C_MOUNTS_RELITIVE_PARENT = "parent";

		/**
		 * Pairs with C_MOUNTS_RELITIVE_PARENT, whose text parent is reused by C_SYNC_PARENT below
		 * for a sync column. The two constants therefore differ only in the table they are used
		 * with.
		 */
		public static final String C_MOUNTS_RELITIVE_SUB = "sub";

		/******
		 * Ent TABLE字段
		 ************/
		/**
		 * entid
		 */
		public static final String C_ENTS_ENTID = "entid";

		/**
		 * 产品ID
		 */
		public static final String C_ENTS_PRODUCT_ID = "productid";

		/**
		 * entname
		 */
		public static final String C_ENTS_ENTNAME = "entname";

		/**
		 * 是否为企业超级管理员标记
		 */
		public static final String C_ENTS_ENT_SUPER_ADMIN = "entsuperadmin";

		/**
		 * 是否为企业管理员标记
		 */
		public static final String C_ENTS_ENT_ADMIN = "entadmin";

		/**
		 * 申请时间
		 */
		public static final String C_ENTS_ADDTIME = "addtime";

		/**
		 * 到期时间
		 */
		public static final String C_ENTS_EXPIRED = "expired";

		/**
		 * 加入云库时间
		 */
		public static final String C_ENTS_ADDDATELINE = "adddateline";

		/**
		 * memberaccount
		 */
		public static final String C_ENTS_MEMBER_ACCOUNT = "memberaccount";

		/**
		 * member name
		 */
		public static final String C_ENTS_ENT_MEMBER_NAME = "membername";

		/**
		 * 用来检测用户是否完成初始化
		 */
		public static final String C_ENTS_ENT_MEMBER_INIT_FLAG = "entmemberinitflag";
		
		/**
		 * 查看文件历史版本条数
		 */
		public static final String C_ENTS_HISTORY_LIMIT = "history_limit";

		/**
		 * memberid
		 */
		public static final String C_ENTS_SUPER_MEMBER_ID = "super_member_id";

		/**
		 * roles
		 */
		public static final String C_ENTS_ROLES = "roles";

		/**
		 * property
		 */
		public static final String C_ENTS_PROPERTY = "property";

		/**
		 * 邮箱
		 */
		public static final String C_ENTS_MEMBER_EMAIL = "memberemail";

		/**
		 * 使能发布公告
		 */
		public static final String C_ENTS_ENABLE_PUBLISH_NOTICE = "enablepublishnotice";

		/**
		 * 使能创建架构
		 */
		public static final String C_ENTS_ENABLE_CREATE_ORG = "enablecreateorg";


		/**
		 * 使能时候管理成员
		 */
		public static final String C_ENTS_ENABLE_MANAGE_MEMBER = "enablemanagemember";

		/**
		 * 是否为试用云库
		 */
		public static final String C_ENTS_TRIAL = "trial";

		/**
		 * 云库的成员数量
		 */
		public static final String C_ENTS_ENT_MEMBER_COUNT = "membercount";
		
		/**
		 * State column of the ent group. state is also the text of IContact's common-contact,
		 * member and member-in-library state columns.
		 */
		public static final String C_ENTS_STATE = "state";

		/******
		 * SYNC TABLE字段
		 ***********/
		public static final String C_SYNC_FILEHASH = "filehash";

		/**
		 * 用户ID（创建者ID）
		 */
		public static final String C_SYNC_CREATORID = "creatorid";
		/**
		 * 用户名
		 */
		public static final String C_SYNC_CREATORNAME = "creatorname";
		/**
		 * 创建时间
		 */
		public static final String C_SYNC_CREATORTIME = "creatortime";
		/**
		 * 文件类型
		 */
		public static final String C_SYNC_TYPE = "type";
		/**
		 * 文件UUID hash
		 */
		public static final String C_SYNC_UUIDHASH = "uuidhash";

		/**
		 * property is the text of C_MOUNTS_ORG_PROPERTY, C_ENTS_PROPERTY and this constant, three
		 * fields of one interface. Only the section banners tell which table each belongs to.
		 */
		public static final String C_SYNC_PROPERTY = "property";
		/**
		 * diskversion is a separate column from C_SYNC_VERSION, whose text is version, even though
		 * both describe a version of the synced item.
		 */
		public static final String C_SYNC_DISKVERSION = "diskversion";
		
	
		/**
		 * 状态 0=正常，1=锁定
		 */
		public static final String C_SYNC_LOCK = "lock";
		/**
		 * 文件分享状态 =0（无分享），1（已分享）
		 */
		public static final String C_SYNC_SHARE = "share";
		/**
		 * 文件收藏状态 =0（未收藏），1（已收藏）
		 */
		public static final String C_SYNC_FAVORITES = "favorites";
		/**
		 * 锁定用户ID
		 */
		public static final String C_SYNC_LOCKID = "lockid";
		/**
		 * 锁定用户名
		 */
		public static final String C_SYNC_LOCKMEMBERNAME = "lockname";
		/**
		 * 锁定时间
		 */
		public static final String C_SYNC_LOCKTIME = "locktime";

		// 通用文件协同字段集
		/**
		 * 文件路径
		 */
		public static final String C_SYNC_PATH = "path";
		/**
		 * 关联的父级路径
		 */
		public static final String C_SYNC_PARENT = "parent";
		/**
		 * 最后操作用户id
		 */
		public static final String C_SYNC_LASTMEMBERID = "lastid";
		/**
		 * 最后操作用户名称
		 */
		public static final String C_SYNC_LASTMEMBERNAME = "lastname";
		/**
		 * 最后操作用户时间
		 */
		public static final String C_SYNC_LASTTIME = "lasttime";
		/**
		 * 文件或文件夹名称
		 */
		public static final String C_SYNC_FILENAME = "filename";
		/**
		 * 文件大小, 文件夹为0
		 */
		public static final String C_SYNC_FILESIZE = "filesize";
		/**
		 * 文件版本号
		 */
		public static final String C_SYNC_VERSION = "version";
		/**
		 * 状态 3 = 删除，2 = 更新， 1=添加，0=正常， -1:已上传到服务器
		 */
		public static final String C_SYNC_STATUS = "status";
		/**
		 * 状态 上锁时间
		 */
		public static final String C_SYNC_ACTLAST = "actlast";

		/**
		 * dir and publish have no doc comment or value rule here. The only folder rule in this
		 * group is C_SYNC_FILESIZE's note that a folder stores size 0.
		 */
		public static final String C_SYNC_DIR = "dir";

		public static final String C_SYNC_PUBLISH = "publish";


		/***********
		 * VERSION 字段
		 *******************/
		public static final String C_VERSION_VERSION = "version";
		/**
		 * Version-table columns. C_VERSION_VERSION, C_VERSION_PATH and C_VERSION_DATELINE reuse
		 * the text version, path and dateline. A SQL join of the version table with the sync table
		 * would therefore need table-qualified names for these columns.
		 */
		public static final String C_VERSION_ORG = "org";
		public static final String C_VERSION_LOCAL = "local";
		public static final String C_VERSION_SYNCTYPE = "synctype";
		public static final String C_VERSION_PATH = "path";
		public static final String C_VERSION_DATELINE = "dateline";
		public static final String C_VERSION_CHANGEKEY = "changekey";

		/**
		 * The only column name given for the shortcuts table; its text is list.
		 */
		public static final String C_SHORT_CUTS_LIST = "list";

		/**
		 * 映射云库权限
		 */
		public static final String C_FOLDER_PERMISSION_PERMISSION = "permission";
		/**
		 * 映射云库ID
		 */
		public static final String C_FOLDER_PERMISSION_MOUNT_ID = "mountid";
		/**
		 * 权限成员id
		 */
		public static final String C_FOLDER_PERMISSION_MEMBER_ID = "memberid";
		/**
		 * 权限群组id
		 */
		public static final String C_FOLDER_PERMISSION_GROUP_ID = "groudid";
		/**
		 * 权限路径
		 */
		public static final String C_FOLDER_PERMISSION_FULLPATH = "fullpath";

		/**
		 * 文件在云库上的地址
		 */
		public static final String C_SYNC_FILE_URL = "file_url";
		/**
		 * 照片拍摄时间
		 */
		public static final String C_SYNC_PHOTO_DATELINE = "photo_dateline";

	}

	/**
	 * Column names for contact data, split by the banner comments into these groups: the common
	 * contact table, the member and group tables, and the member-in-group, member-in-library and
	 * group-in-library relations. memberid is the common contact key and also the member column in
	 * the relation tables. The member and group tables use id for their own keys.
	 */
	public static interface IContact {

		/****************************** common contact *****************************/
		public static final String C_COMMON_CONTACT_ID = "memberid";

		/**
		 * user id
		 */
		public static final String C_COMMON_CONTACT_USER_ID = "userid";

		/**
		 * 成员名称
		 */
		public static final String C_COMMON_CONTACT_MEMBER_NAME = "membername";
		/**
		 * out id
		 */
		public static final String C_COMMON_CONTACT_OUT_ID = "outid";
		/**
		 * letter
		 */
		public static final String C_COMMON_CONTACT_MEMBER_LETTER = "memberletter";
		/**
		 * 电话
		 */
		public static final String C_COMMON_CONTACT_MEMBER_PHONE = "memberphone";

		/**
		 * 职位
		 */
		public static final String C_COMMON_CONTACT_MEMBER_TITLE = "membertitle";

		/**
		 * 邮箱
		 */
		public static final String C_COMMON_CONTACT_MEMBER_EMAIL = "memberemail";

		/**
		 * 成员状态
		 */
		public static final String C_COMMON_CONTACT_MEMBER_STATE = "state";
		/*******
		 * member table
		 *************************************/
		/**
		 * 成员ID
		 */
		public static final String C_MEMBER_ID = "id";

		/**
		 * Member-table columns drop the member prefix used by the common contact table. For
		 * example, it is email here versus memberemail there, and likewise name, phone, title and
		 * letter. outid and state are identical in both tables.
		 */
		public static final String C_MEMBER_EMAIL = "email";

		public static final String C_MEMBER_OUT_ID = "outid";

		public static final String C_MEMBER_NAME = "name";

		public static final String C_MEMBER_LETTER = "letter";

		public static final String C_MEMBER_PHONE = "phone";

		public static final String C_MEMBER_TITLE = "title";

		public static final String C_MEMBER_STATE = "state";

		public static final String C_MEMBER_PROPERTY = "property";

		/***********
		 * group table
		 **************************************/
		/**
		 * 组ID
		 */
		public static final String C_GROUP_ID = "id";

		/**
		 * The group table reuses the member table's text for id, name and property. A SQL join of
		 * the two tables therefore needs table-qualified names for those columns.
		 */
		public static final String C_GROUP_PARENT_ID = "parentid";

		public static final String C_GROUP_CODE = "code";

		public static final String C_GROUP_NAME = "name";

		public static final String C_GROUP_CHILD = "child";

		public static final String C_GROUP_COUNT = "count";

		public static final String C_GROUP_PROPERTY = "property";

		/*****************************
		 * memberingroud relative table
		 *******************************************************/
		/**
		 * 成员ID
		 */
		public static final String C_MEMBER_IN_GROUP_MEMBER_ID = "memberid";
		/**
		 * 群组ID
		 */
		public static final String C_MEMBER_IN_GROUP_GROUP_ID = "id";

		/**
		 * 企业ID
		 */
		public static final String C_ENT_ID = "entid";

		/***********member in library table**************/

		/**
		 * 成员ID
		 */
		public static final String C_MEMBER_IN_LIBRARY_MEMBER_ID = "memberid";

		/**
		 * 云库ID
		 */
		public static final String C_MEMBER_IN_LIBRARY_MOUNT_ID = "mountid";

		/**
		 * 角色id
		 */
		public static final String C_MEMBER_IN_LIBRARY_ROLE_ID = "roleid";
		/**
		 * 归属
		 */
		public static final String C_MEMBER_IN_LIBRARY_PROPERTY = "property";

		/**
		 * 添加时间
		 */
		public static final String C_MEMBER_IN_LIBRARY_ADDTIME = "addtime";

		/**
		 * membertype shares its text with ICompare.C_MOUNTS_MEMBER_TYPE.
		 */
		public static final String C_MEMBER_IN_LIBRARY_MEMBERTYPE = "membertype";

		public static final String C_MEMBER_IN_LIBRARY_STATE = "state";

		/**
		 * roleids is a separate column from the single roleid above and shares its text with
		 * ICompare.C_MOUNTS_ROLE_IDS.
		 */
		public static final String C_MEMBER_IN_LIBRARY_ROLE_IDS = "roleids";

		/***********group in library table**************/
		/**
		 * 组ID
		 */
		public static final String C_GROUP_IN_LIBRARY_GROUP_ID = "groupid";

		/**
		 * 云库ID
		 */
		public static final String C_GROUP_IN_LIBRARY_MOUNT_ID = "mountid";

		/**
		 * 角色id
		 */
		public static final String C_GROUP_IN_LIBRARY_ROLE_ID = "roleid";
		/**
		 * 归属
		 */
		public static final String C_GROUP_IN_LIBRARY_PROPERTY = "property";

		/**
		 * 路径
		 */
		public static final String C_GROUP_IN_LIBRARY_PATH = "path";
	}

	/**
	 * 对话信息数据库
	 */
	@SuppressWarnings("SpellCheckingInspection")
	public static interface IChat {

		/****************************************
		 * TABLE_DIALOG:
		 ******************************************/
		/*** 对话ID ***/
		public static final String C_DIALOG_DIALOG_ID = "dialogid";
		/*** 创建时间 ***/
		public static final String C_DIALOG_CREATE_DATELINE = "createdateline";
		/*** 创建者ID ***/
		public static final String C_DIALOG_CREATOR = "creator";
		/*** 对话的dateline ***/
		public static final String C_DIALOG_DATELINE = "dateline";

		/*** 最后读消息的dateline ***/
		public static final String C_DIALOG_READ_MESSAGE_DATELINE = "readmessagedateline";
		/*** 最后获得配置信息的dateline ***/
		public static final String C_DIALOG_GET_SETTING_DATELINE = "getsettingdateline";
		/*** 最后获得消息的dateline ***/
		public static final String C_DIALOG_GET_MESSAGE_DATELINE = "getmessagedateline";
		/*** 最后一条消息的dateline ***/
		public static final String C_DIALOG_DYNAMIC_DATELINE = "dateline";
		/*** 最后一条消息的内容 ***/
		public static final String C_DIALOG_LASTMSG = "lastmessage";
		/*** 会话设置 ***/
		public static final String C_DIALOG_SETTING = "setting";
		/*** 未读消息数 ***/
		public static final String C_DIALOG_UNREAD_COUNT = "unreadcoount";
		/*** 会话是否屏蔽 ***/
		public static final String C_DIALOG_IS_NO_DISTURB = "nodisturb";
		/*** 对话名称 ***/
		public static final String C_DIALOG_NAME = "name";
		/*** 对话类型 ***/
		public static final String C_DIALOG_TYPE = "type";
		/*** 对话置顶 ***/
		public static final String C_DIALOG_STICKY = "sticky";
		/*** 对话企业 ***/
		public static final String C_DIALOG_ENT_ID = "entid";
		/*** 对话成员企业 ***/
		public static final String C_DIALOG_MEMBER_ENT_ID = "entid";
		/*** 是否属于某云库 ***/
		public static final String C_DIALOG_MOUNT_ID = "mountid";
		/*** 文件 ***/
		public static final String C_DIALOG_FILE = "file";
		/*** 一句话缓存 ***/
		public static final String C_DIALOG_PIECES = "pieces";

		/****************************************
		 * TABLE_DIALOG_MEMBERS
		 ******************************************/
		/*** 成员ID ***/
		public static final String C_DIALOG_MEMBER_ID = "memberid";
		/*** 对话消息的名称 ***/
		public static final String C_DIALOG_MEMBER_NAME = "membername";

		/****************************************
		 * TABLE_DIALOG_MEMBER_RELATIVE
		 ******************************************/
		/*** 对话ID ***/
		public static final String C_DIALOG_MEMBER_RELATIVE_DIALOG_ID = "dialogid";
		/*** 成员ID ***/
		public static final String C_DIALOG_MEMBER_RELATIVE_MEMBER_ID = "memberid";
		/*** 加入时间 ***/
		public static final String C_DIALOG_MEMBER_RELATIVE_JOIN_DATELINE = "joindateline";

		/****************************************
		 * TABLE_DIALOG_MESSAGE
		 ******************************************/
		/*** 消息ID ***/
		public static final String C_DIALOG_MESSAGE_ID = "id";
		/*** 对话ID ***/
		public static final String C_DIALOG_MESSAGE_SESSIONID = "sessionid";
		/*** 发送者ID ***/
		public static final String C_DIALOG_MESSAGE_SENDER = "sender";
		/*** 操作 应用于系统和撤消消息 ***/
		public static final String C_DIALOG_MESSAGE_ACT = "act";
		/*** 发送时间 ***/
		public static final String C_DIALOG_MESSAGE_DATELINE = "dateline";
		/*** 内容 ***/
		public static final String C_DIALOG_MESSAGE_CONTENT = "content";
		/*** 文件 ***/
		public static final String C_DIALOG_MESSAGE_FILE = "file";
		/*** 文件名称 ***/
		public static final String C_DIALOG_MESSAGE_FILE_NAME = "file_name";
		/*** 权限 ***/
		public static final String C_DIALOG_MESSAGE_PERMISSION = "permission";
		/**
		 * 类型
		 */
		public static final String C_DIALOG_MESSAGE_PROPERTY = "property";
		/*** 详情 ***/
		public static final String C_DIALOG_MESSAGE_METADATA = "metadata";
		/*** 统计ID ***/
		public static final String C_DIALOG_MESSAGE_STAT = "stat";
	}
	
	/**
	 * 同步状态
	 */
	public enum SyncStatus {
		/**
         * 上传中
         */
        UPLOADING,
		
		/**
		 * 组织架构文件夹创建中
		 */
		ORG_FOLDER_CREATE,
		
		/**
         * 下载中
         */
        DOWNLOADING,

		/**
		 * 正常状态
		 */
		NORMALLY,

		/**
		 * 已同步
		 */
		SYNCED,

		/**
		 * 远程状态
		 */
		REMOTE,

		/**
		 * 已删除状态
		 */
		DELETED,
		/**
		 * The only constant here without a doc comment, placed right after DELETED. ordinal()
		 * follows declaration order, so inserting or moving a constant above CACHING_ERROR changes
		 * the ordinals of every constant after that point.
		 */
		DISKDELETE,

		/**
		 * 添加上传队列状态
		 */
		ADDED_UPLOAD_QUEUE,

		/**
		 * 上传取消中状态
		 */
		UPLOAD_CANCELING,

		/**
	     * 缓存中
	     */
	    CACHING,

		/**
	     * 上传出错
	     */
	    UPLOADING_ERROR, 
	    
	    /**
	     * 缓存中出错
	     */
	    CACHING_ERROR
	}
}
