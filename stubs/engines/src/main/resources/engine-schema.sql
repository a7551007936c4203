-- The engine stand-ins' own tables (loaded after the product's eb-schema.sql).
-- OLAP cube server stand-in (stubs/engines, kd.epm.eb.common.shrek.*): cubes, their members and cells.
-- fcells holds one cell per row; fkey is the cell's members as "Dim1:Number1|Dim2:Number2|..." in dimension order.
create table t_olap_cube (fnumber varchar(200) primary key, fmodelid bigint not null default 0, fdatasetid bigint not null default 0,
  fdatabase varchar(200));
create table t_olap_member (fcube varchar(200), fdimension varchar(100), fnumber varchar(100), fparent varchar(100));
create table t_olap_cell (fcube varchar(200), fkey varchar(2000), fvalue decimal(24,6));

-- workflow stand-in (WorkFlowUtil): the nodes of the process a bill of an entity runs in, in flow order; fsign '1' marks sign nodes
create table t_wf_billnode (fentitynumber varchar(100), fbillid bigint not null default 0, fnumber varchar(100),
  fseq int not null default 0, fsign char(1) default '1');

-- data-integration engine stand-in (DataIntegrationStart): one row per run with its condition (filters and replace
-- members as JSON: dimension number -> member numbers)
create table t_di_run (factionid bigint primary key, fmodelid bigint not null default 0, fbizmodelid bigint not null default 0,
  fschemeids varchar(500), fdelolddata char(1) default '0', fout char(1) default '0', ffilters varchar(4000),
  freplacemembers varchar(4000));

-- examine engine stand-in (ExamineServiceHelper.examineUpgrade): the models whose examine definitions are upgraded
create table t_examine_upgrade (fmodelid bigint primary key, fupgradetime timestamp);
