-- Stand-in for the host platform's own tables (loaded before the product's eb-schema.sql).
--   t_sec_user(fid, fnumber, fname, fisadmin '1'/'0', fenable '1'/'0')   users; fisadmin = '1' passes every permission check
--   t_sec_usergroup(fid, fnumber, fname, fparentid)                      user groups
--   t_sec_usergroupmember(fgroupid, fuserid)                             which user is in which group
--   t_meta_bizapp(fid string, fnumber, fname)                            apps (AppMetadataCache.getAppInfo(fnumber).getAppId() = fid)
--   t_perm_grant(fuserid, fgroupid, fappid, fentitynumber, fpermitem, forgid)
--       a permission grant to a user (fuserid) or to a group (fgroupid, 0 for none) for one app, entity and
--       permission item, on one org (forgid) or on every org (forgid 0); read by PermissionServiceHelper.checkPermission
--   seq_host_id                                                           ids of DBServiceHelper.genLongIds / genGlobalLongId and of saves
create table t_sec_user (fid bigint primary key, fnumber varchar(100), fname varchar(255),
  fisadmin char(1) not null default '0', fenable char(1) not null default '1');
create table t_sec_usergroup (fid bigint primary key, fnumber varchar(100), fname varchar(255), fparentid bigint not null default 0);
create table t_sec_usergroupmember (fgroupid bigint not null, fuserid bigint not null, primary key (fgroupid, fuserid));
create table t_meta_bizapp (fid varchar(36) primary key, fnumber varchar(100) not null, fname varchar(255));
create table t_perm_grant (fuserid bigint not null default 0, fgroupid bigint not null default 0, fappid varchar(36) not null,
  fentitynumber varchar(100) not null, fpermitem varchar(100) not null, forgid bigint not null default 0);
create sequence seq_host_id start with 1000000000000;
