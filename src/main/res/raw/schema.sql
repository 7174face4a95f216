CREATE TABLE IF NOT EXISTS message_t (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	uid TEXT,
	uname TEXT,
	serverId INTEGER,
	contentType INTEGER,
	createTime INTEGER,
	originalTime INTEGER,
	flag INTEGER,
	isReaded INTEGER DEFAULT 0,
	msgText TEXT,
	status INTEGER,
	acceptType INTEGER,
	icon TEXT,
	nickName TEXT,
	notifyType INTEGER
);
CREATE TABLE IF NOT EXISTS session_t (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	nickName TEXT,
	content TEXT,
	avatar TEXT,
	uid TEXT,
	type INTEGER,
	time INTEGER,
	unreadCount INTEGER DEFAULT 0
);
CREATE TABLE IF NOT EXISTS request_t (
	_id INTEGER PRIMARY KEY AUTOINCREMENT,
	msgId INTEGER,
	uid TEXT,
	nickName TEXT,
	content TEXT,
	avatar TEXT,
	unreadCount INTEGER DEFAULT 0,
	time INTEGER,
	type INTEGER,
	sub_type INTEGER,
	gender INTEGER,
	province TEXT,
	city TEXT,
	town TEXT,
	province_id INTEGER,
	cityi_d INTEGER,
	operate INTEGER
);
CREATE TABLE IF NOT EXISTS system_msg (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	userId TEXT,
	msgId INTEGER,
	msgType INTEGER,
	title TEXT,
	content TEXT,
	msgTime INTEGER,
	creatTime INTEGER,
	page TEXT,
	param TEXT,
	isRead INTEGER DEFAULT 0,
	imgsUrl TEXT
);
CREATE TABLE IF NOT EXISTS bbs_msg (
	id INTEGER PRIMARY KEY AUTOINCREMENT,
	msgId INTEGER,
	receiver INTEGER,
	sender TEXT,
	count INTEGER,
	isRemind INTEGER,
	isMultiUser INTEGER,
	isRead INTEGER DEFAULT 0,
	msgType INTEGER,
	nickName TEXT,
	icons TEXT,
	msgTitle TEXT,
	msgBody TEXT,
	msgTime INTEGER,
	extInfo TEXT
);
