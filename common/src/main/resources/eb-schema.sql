-- The product schema: every table that a job reads or writes, in its plainest working form.
-- Flags are char(1) '1'/'0'; ids are bigint.

-- models (epm_model); freporttype: ApplicationTypeEnum index; fisneweb '1': a new EB model (NewEbAppUtil)
create table t_eb_model (fid bigint primary key, fnumber varchar(100), fshownumber varchar(100), fname varchar(255),
  freporttype varchar(10) default '1', fversion varchar(50), fisneweb char(1) default '0', fdatasource bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp);

-- dimensions (epm_dimension): fmembermodel is the member tree entity
create table t_eb_dimension (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255),
  fshortnumber varchar(50), fdseq int not null default 0, ffieldmapped varchar(50), fmembermodel varchar(100),
  fissyspreset char(1) default '0', fnonenumber varchar(100));

-- dimension views (eb_dimensionview) and their members (eb_viewmember)
create table t_eb_dimensionview (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsource varchar(10), fusag varchar(10), fbaseviewid bigint not null default 0);

-- business models (eb_businessmodel) and datasets (eb_dataset) with their dimensions and views
create table t_eb_businessmodel (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255),
  fissyspreset char(1) default '0');
create table t_eb_dataset (fid bigint primary key, fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fnumber varchar(100), fname varchar(255));
create table t_eb_datasetdim (fid bigint primary key, fdatasetid bigint not null default 0, fdimensionid bigint not null default 0,
  fviewid bigint not null default 0);

-- member trees (epm_<x>membertree), all with the same columns; view members (eb_viewmember) add fviewid, fmemberid
-- (fmembersource: MemberSourceEnum, '' for members added by hand; faccounttype '50' financial, else statistical;
--  fdrcrdirect '5' debit, '6' credit; fownerid, fexecutorid: users (t_sec_user) of an entity;
--  fuse: MetricUseEnum of a metric, AuditTrailUseEnum of an audit trail; fvtype: version type of a version)
create table t_eb_structofentity (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofaccount (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofperiod (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofcurrency (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofversion (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofdatatype (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofchangetype (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofaudittrial (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofic (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofmetric (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofscenario (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofyear (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofbudgetperiod (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofprocess (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofproject (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_structofdefined (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0);
create table t_eb_viewmember (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10) default '', fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdataset bigint not null default 0, fdatatype varchar(10), fuse varchar(10), fvtype varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  faccounttype varchar(10), fdrcrdirect varchar(10), fisoffsetentry char(1) default '0', fisinnerorg char(1) default '0',
  fisouterorg char(1) default '0', fownerid bigint not null default 0, fexecutorid bigint not null default 0,
  fviewid bigint not null default 0, fmemberid bigint not null default 0);

-- model managers: users that manage a model (ModelServiceHelper.getManagersByModel)
create table t_eb_modelmanager (fid bigint primary key, fmodelid bigint not null default 0, fuserid bigint not null default 0);
-- member permission records (DimMembPermRecord): one per model, business model, dimension key (short numbers framed and
-- joined by '!', e.g. '!E!' or '!E!A!'), user or user group id and permission group ('M' manager, 'D' data)
create table t_eb_membperm (fid bigint primary key, fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fdimkey varchar(500), fuserid bigint not null default 0, fpermgroup varchar(10), fmodifierid bigint not null default 0,
  fmodifytime timestamp);
-- their details (DimMembPermDetailRecord): per seq one row per dimension position (fdimidx) of the key, holding a member
-- id (fismember '1') or a custom property value id ('0') and the permission bits (DimMembPermType)
create table t_eb_membpermdetail (fid bigint primary key, fmainid bigint not null default 0, fmemberid bigint not null default 0,
  fpermval int not null default 0, fseq int not null default 0, fismember char(1) default '1', fdimidx int not null default 0);
-- log of saved member permission records (foptype: MembPermOpType)
create table t_eb_membpermlog (fid bigint primary key, fmainid bigint not null default 0, fmodelid bigint not null default 0,
  fbizmodelid bigint not null default 0, fdimkey varchar(500), fuserid bigint not null default 0, foptype varchar(10),
  fmodifierid bigint not null default 0, fmodifytime timestamp);
-- dimension groups of a model's data permission (fdimnumbers: dimension numbers joined by '#', e.g. 'Entity#Account')
create table t_eb_permdimgroup (fid bigint primary key, fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fdimnumbers varchar(500), fseq int not null default 0);
-- versions of member permissions per model, business model and dimension (DimMembPermVerHelper)
create table t_eb_membpermver (fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fdimensionid bigint not null default 0, fver bigint not null default 0, freason varchar(100),
  primary key (fmodelid, fbizmodelid, fdimensionid));

-- approval bills (eb_approvebill): fparentbillid 0 for a main or normal bill; fsplitbilltype N normal, M main, C split child;
-- fsplitnode: the workflow node a split child was made at; fbillstatus: A saved, B in approval, C finished, D discarded
create table t_eb_approvebill (fid bigint primary key, fparentbillid bigint not null default 0, fsplitbilltype char(1) default 'N',
  fsplitnode varchar(100), fbillstatus char(1) default 'B', frptprocesstype varchar(10), fsourceid bigint not null default 0,
  forgviewid bigint not null default 0);
-- reject status (RejectStatus index) recorded per workflow process and approval bill
create table t_eb_approvereject (fprocessid bigint not null, fbillid bigint not null, fstatus varchar(10), primary key (fprocessid, fbillid));

-- budget control records of EB models (ControlRecordUtils); non-EB models keep one table per business model,
-- t_eb_cr<business model id> (BgControlUtils.getBgControlRecordTable), with the same columns. Preset dimensions have the
-- member id columns below; a user-defined dimension has a bigint column named by its dimension's ffieldmapped.
create table t_eb_bgcontrolrecord (fid bigint primary key, fmodelid bigint not null default 0,
  fentitynumber varchar(80) not null default ' ', fbizid varchar(80) not null default ' ', fbiznumber varchar(80) not null default ' ',
  foperation varchar(80) not null default ' ', freqorgunitid bigint not null default 0, forgunitid bigint not null default 0,
  freqaccountid bigint not null default 0, faccountid bigint not null default 0, fbgperiodid bigint not null default 0,
  fcurrencyid bigint not null default 0, fversionid bigint not null default 0, fatid bigint not null default 0,
  fctid bigint not null default 0, fdtid bigint not null default 0, fmetricid bigint not null default 0,
  famount decimal(19,6) not null default 0, fcreatetime timestamp, fcreatorid bigint not null default 0,
  fruleid bigint not null default 0, frefbizid varchar(80) not null default ' ', fentryid bigint not null default 0);
-- control dimension settings (eb_bgmcontroldimension): one per model and business model (fbasedatafield: base data
-- dimension, 0 when none); their dimensions (eb_bgmcontroldimentry), fenable '1' for a control dimension in use
create table t_eb_bgmcontroldimension (fid bigint primary key, fmodel bigint not null default 0,
  fbusinessmodel bigint not null default 0, fbasedatafield bigint not null default 0);
create table t_eb_bgmcontroldimentry (fid bigint primary key, fheadid bigint not null default 0,
  fdimensionid bigint not null default 0, fenable char(1) default '1');
-- a business bill under budget control (eb_expensebill), whose fields BgControlPropertyApi lists
create table t_eb_expensebill (fid bigint primary key, fbillno varchar(50), fbillstatus char(1) default 'A',
  forgid bigint not null default 0, famount decimal(19,6) not null default 0, fbizdate timestamp, fdescription varchar(255));

-- inbound/outbound integration schemes (eb_integration; ftype 'input' for inbound, fstatus '1' enabled) and their saved
-- execute queries (eb_integration_query; fqueryjson: dimension number -> member numbers, e.g. {"Entity":["E1"]})
create table t_eb_integration (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255),
  fdatasetid bigint not null default 0, ftriggerid bigint not null default 0, ftype varchar(20), fstatus char(1) default '1');
create table t_eb_integration_query (fid bigint primary key, fnumber varchar(100), fname varchar(255), fqueryjson varchar(4000),
  fdatasetid bigint not null default 0, fintegrationid bigint not null default 0, fbizmodelid bigint not null default 0,
  fisdeletedata char(1) default '0');
-- report templates (eb_templateentity)
create table t_eb_template (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255));

-- custom properties of a dimension (eb_customproperty), their values (eb_custompropertyvalue) and the values given to
-- members (eb_memberpropvalue: fmemberid is a member of the dimension's tree); the property cache (MemberPropCache)
create table t_eb_customproperty (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fdseq int not null default 0);
create table t_eb_custompropertyvalue (fid bigint primary key, fmodelid bigint not null default 0,
  fdimensionid bigint not null default 0, fpropertyid bigint not null default 0, fnumber varchar(100), fname varchar(255),
  flongnumber varchar(1000), fdseq int not null default 0);
create table t_eb_memberpropvalue (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fmemberid bigint not null default 0, fpropertyvalueid bigint not null default 0);
-- shared members (eb_dimsharemember): a member (fmemberid) shown once more under another parent
create table t_eb_dimsharemember (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fmemberid bigint not null default 0, fnumber varchar(100), fname varchar(255), fparentid bigint not null default 0,
  flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0, fisleaf char(1) default '1',
  fstoragetype varchar(10) default '3', fmembersource varchar(10) default '');
-- metrics of an account: one row per account (fid) and metric member (fmetric, t_eb_structofmetric)
create table t_eb_accountmetric (fid bigint not null default 0, fmetric bigint not null default 0);

-- upgrade records (UpdateRecordHelper): one row per key; fisupdated '1' once the work under the key is done
create table t_eb_updaterecord (fid bigint primary key, fkey varchar(100) not null unique, fmodelid bigint not null default 0,
  fremark varchar(255), fisupdated char(1) default '0', fcreatetime timestamp);
-- task packages (eb_tasklist): ftpseq orders a model's packages; forgview: their org view
create table t_eb_tasklist (fid bigint primary key, fmodelid bigint not null default 0, fcreatedate timestamp,
  ftpseq int not null default 0, forgview bigint not null default 0);
-- report schemes (eb_rptscheme) with their org view
create table t_eb_rptscheme (fid bigint primary key, forgviewid bigint not null default 0);
-- report query catalogs (a tree per model: 'root', its children such as 'share' at 'root.share'), their name rows per
-- locale, and the report queries filed in them
create table t_eb_reportcatalog (fid bigint primary key, fnumber varchar(100), fstatus char(1), fcreatorid bigint not null default 0,
  fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp, fenable char(1) default '1',
  flongnumber varchar(1000), flevel int not null default 0, fisleaf char(1) default '0', fparentid bigint not null default 0,
  fmodelid bigint not null default 0, fsequence int not null default 0);
create table t_eb_reportcatalog_l (fpkid varchar(36) primary key, fid bigint not null default 0, flocaleid varchar(10),
  fname varchar(255), ffullname varchar(1000));
create table t_eb_reportquery (fid bigint primary key, fnumber varchar(100), freportcatalogid bigint not null default 0);
-- dimension relations, their details (one per related dimension: fseq is its position, fdimproperty the dimension property
-- it is bound to, 0 for members) and their member rows with the range of each position (RangeEnum/PropRangeEnum index)
create table t_eb_dimensionrelation (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100));
create table t_eb_dimensionrelation_e (fentryid bigint primary key, fid bigint not null default 0, fseq int,
  fdimproperty bigint not null default 0);
create table t_eb_dimmemberrelation (fid bigint primary key, frelationid bigint not null default 0, fdimension1range varchar(10),
  fdimension2range varchar(10), fdimension3range varchar(10), fdimension4range varchar(10), fdimension5range varchar(10),
  fdimension6range varchar(10));
-- integration maps (ftype: DataIntegrationType, fschemetype: IntegrationSchemeType; f*sysinfo: the budget side as
-- EbSysSetting JSON) and the links of integration queries to their schemes (eb_integration_query.integration)
create table t_eb_integration_map (fid bigint primary key, ftype varchar(20), fdimtarget bigint not null default 0,
  fdimview bigint not null default 0, fdataset bigint not null default 0, fsourcesysinfo varchar(1000),
  ftargetsysinfo varchar(1000), fschemetype varchar(20));
create table t_eb_integrationquery_ins (fpkid bigint primary key, fid bigint not null default 0, fbasedataid bigint not null default 0);
-- warning recipient mappings (eb_recipientmapping) with name rows, entries (org items) and the persons of each entry;
-- warning schemes and the mappings they send to (eb_warnningreceiver)
create table t_eb_recipientmapping (fid bigint primary key, forgtype varchar(10), fnumber varchar(100), fname varchar(255),
  fbgorgmultiview bigint not null default 0, fdescription varchar(500), fcreater bigint not null default 0, fcreatedate timestamp,
  fmodifier bigint not null default 0, fmodifydate timestamp, fmodel bigint not null default 0,
  fbusinessmodel bigint not null default 0);
create table t_eb_recipientmapping_l (fpkid varchar(36) primary key, fid bigint not null default 0, flocaleid varchar(10),
  fname varchar(255), fdescription varchar(500));
create table t_eb_recipientmapentry (fentryid bigint primary key, fid bigint not null default 0, fseq int not null default 0,
  forgtypeitem varchar(10), fbgorgview bigint not null default 0, fstatus char(1), forg bigint not null default 0);
create table t_eb_recipientmapperson (fpkid bigint primary key, fentryid bigint not null default 0,
  fbasedataid bigint not null default 0);
create table t_eb_warnningscheme (fid bigint primary key, fnumber varchar(100), fmodel bigint not null default 0,
  fbusinessmodel bigint not null default 0);
create table t_eb_warnningreceiver (fpkid bigint primary key, fid bigint not null default 0, fbasedataid bigint not null default 0);
-- budget control index: which control record table (ftable) holds the records of a bill (fbizid) of a model
create table t_eb_bgcontrolindex (fid bigint primary key, fmodelid bigint not null default 0, fentitynumber varchar(80),
  fbizid varchar(80), ftable varchar(100));

-- dimension versions (CubeUtils.updateDimensionVersion): raised whenever a dimension's members change
create table t_eb_dimversion (fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fversion bigint not null default 0, primary key (fmodelid, fdimensionid));
