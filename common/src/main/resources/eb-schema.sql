-- The product schema: every table that a job reads or writes, in its plainest working form.
-- Flags are char(1) '1'/'0'; ids are bigint.

-- models (epm_model); freporttype: ApplicationTypeEnum index
create table t_eb_model (fid bigint primary key, fnumber varchar(100), fshownumber varchar(100), fname varchar(255),
  freporttype varchar(10) default '1', fversion varchar(50), fdatasource bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp);

-- dimensions (epm_dimension): fmembermodel is the member tree entity
create table t_eb_dimension (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255),
  fshortnumber varchar(50), fdseq int not null default 0, ffieldmapped varchar(50), fmembermodel varchar(100),
  fmembertable varchar(100), fissyspreset char(1) default '0', fnonenumber varchar(100));

-- dimension views (eb_dimensionview) and their members (eb_viewmember)
create table t_eb_dimensionview (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsource varchar(10), fusag varchar(10));

-- business models (eb_businessmodel) and datasets (eb_dataset) with their dimensions and views
create table t_eb_businessmodel (fid bigint primary key, fmodelid bigint not null default 0, fnumber varchar(100), fname varchar(255));
create table t_eb_dataset (fid bigint primary key, fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fnumber varchar(100), fname varchar(255));
create table t_eb_datasetdim (fid bigint primary key, fdatasetid bigint not null default 0, fdimensionid bigint not null default 0,
  fviewid bigint not null default 0);

-- member trees (epm_<x>membertree), all with the same columns; view members (eb_viewmember) add fviewid, fmemberid
create table t_eb_structofentity (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofaccount (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofperiod (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofcurrency (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofversion (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofdatatype (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofchangetype (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofaudittrial (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofic (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofmetric (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofscenario (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofyear (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofbudgetperiod (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofprocess (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofproject (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_structofdefined (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp);
create table t_eb_viewmember (fid bigint primary key, fmodelid bigint not null default 0, fdimensionid bigint not null default 0,
  fnumber varchar(100), fname varchar(255), fsimplename varchar(255), fdescription varchar(500),
  fparentid bigint not null default 0, flongnumber varchar(1000), flevel int not null default 0, fdseq int not null default 0,
  fisleaf char(1) default '1', fstoragetype varchar(10) default '2', faggoprt varchar(10) default '1',
  fmembersource varchar(10), fenable char(1) default '1', fissyspreset char(1) default '0', fdisable char(1) default '0',
  fdatasetid bigint not null default 0, fdatatype varchar(10), fmetricuse varchar(10), fcurrencyid bigint not null default 0,
  fcreatorid bigint not null default 0, fcreatetime timestamp, fmodifierid bigint not null default 0, fmodifytime timestamp,
  fviewid bigint not null default 0, fmemberid bigint not null default 0);

-- OLAP cube server stand-in (stubs/engines, kd.epm.eb.common.shrek.*): cubes, their members and cells.
-- fcells holds one cell per row; fkey is the cell's members as "Dim1:Number1|Dim2:Number2|..." in dimension order.
create table t_olap_cube (fnumber varchar(200) primary key, fmodelid bigint not null default 0, fdatasetid bigint not null default 0,
  fdatabase varchar(200));
create table t_olap_member (fcube varchar(200), fdimension varchar(100), fnumber varchar(100), fparent varchar(100));
create table t_olap_cell (fcube varchar(200), fkey varchar(2000), fvalue decimal(24,6));
