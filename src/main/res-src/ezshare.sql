-- Schema of res/raw/ezshare, the SQLite database CopyDatabase copies to ezshare.db.
-- Tables and columns as DBOpenHelper, FileService and CopyDatabase read them (the code reads
-- several tables by column position: keep the order).
-- Made with: python3 -c "import sqlite3; c=sqlite3.connect('res/raw/ezshare'); c.executescript(open('res-src/ezshare.sql').read()); c.close()"
-- (run in src/main after deleting res/raw/ezshare).
CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');
CREATE TABLE IF NOT EXISTS filedown (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, position INTEGER, downname varchar(50), downsize INTEGER, createtime varchar(50), thumburi varchar(100), mac varchar(100), status varchar(50), filepath varchar(100));
CREATE TABLE IF NOT EXISTS downfinish (id integer primary key autoincrement, downpath varchar(100), downname varchar(50), downsize INTEGER, createtime varchar(50), thumburi varchar(100), issuccess INTEGER, filepath varchar(100));
CREATE TABLE IF NOT EXISTS autopush (id integer primary key autoincrement, cardmac varchar(100), auth varchar(16), pushstatus INTEGER, latesttime INTEGER, latestname varchar(20));
CREATE TABLE IF NOT EXISTS webpage (id integer primary key autoincrement, url varchar(200), title varchar(200), content varchar(200), cover bolb, date varchar(50));
CREATE TABLE IF NOT EXISTS drafts (id integer primary key autoincrement, time varchar(50), title varchar(200), content varchar(200), summary varchar(200), author varchar(50), cover varchar(200), date varchar(50),changeid varchar(50),position varchar(50),bgmusic varchar(200));
CREATE TABLE IF NOT EXISTS infoversion (id integer primary key autoincrement, loading integer, hotsoft integer, message integer);
CREATE TABLE IF NOT EXISTS datatable (id integer primary key autoincrement, newid varchar(50), hot varchar(50), expert varchar(50), tour varchar(50), beauty varchar(50), myindex varchar(50));
CREATE TABLE IF NOT EXISTS syncmagazine (id integer primary key autoincrement, url varchar(200), uid varchar(50));
-- FileService.getFileDir: select filedir from filedir
CREATE TABLE IF NOT EXISTS filedir (id integer primary key autoincrement, filedir varchar(200));
-- FileService.getFileDirs: select * from download_dir, column 0 is the folder path
CREATE TABLE IF NOT EXISTS download_dir (filedir varchar(200));
-- FileService.getTasks: select * from download_tasks where filedir=?, columns 1..9 read by position
CREATE TABLE IF NOT EXISTS download_tasks (id integer primary key autoincrement, createtime varchar(50), downpath varchar(100), filedir varchar(200), downname varchar(50), downsize INTEGER, mac varchar(100), position INTEGER, status INTEGER, thumburi varchar(100));
