-- Rows for the upgrade steps; load after models.sql (models 1 EB and 2 BGMD with datasets 21, 22 of business model 30).
-- Task package order: task packages of model 2 created in the order 7, 3, 9; 5 of model 1; 11 has no model and keeps its sequence.
insert into t_eb_tasklist (fid, fmodelid, fcreatedate, ftpseq, forgview) values
  (3, 2, '2024-02-01 00:00:00', 0, 0), (7, 2, '2024-01-01 00:00:00', 5, 77), (9, 2, '2024-03-01 00:00:00', 0, 0),
  (5, 1, '2024-01-15 00:00:00', 4, 0), (11, 0, '2024-01-20 00:00:00', 99, 0);
-- Approval bill split type and view: 501 normal, 502 main of 503 and 504; views come from task 7 (type 1) and scheme 601 (type 2).
insert into t_eb_rptscheme (fid, forgviewid) values (601, 66), (602, 0);
insert into t_eb_approvebill (fid, fparentbillid, fsplitbilltype, frptprocesstype, fsourceid, forgviewid) values
  (501, 0, null, '1', 7, 0), (502, 0, null, '2', 601, 0), (503, 502, null, '2', 602, 0), (504, 502, null, '3', 601, 0);
-- Report query catalogs: root 801 of model 2 with share 802, a child 803, an old '01_sys' 804 and '02_sys' 805; query 901 under the root.
insert into t_eb_reportcatalog (fid, fnumber, fstatus, fcreatorid, fenable, flongnumber, flevel, fisleaf, fparentid, fmodelid, fsequence) values
  (801, 'root', 'C', 10, '1', 'root', 1, '0', 0, 2, 1), (802, 'share', 'C', 10, '1', 'root.share', 2, '1', 801, 2, 2),
  (803, 'c1', 'C', 10, '1', 'root.c1', 2, '1', 801, 2, 3), (804, '01_sys', 'C', 10, '1', 'root.01_sys', 2, '1', 801, 2, 4),
  (805, '02_sys', 'C', 10, '1', 'root.02_sys', 2, '1', 801, 2, 5);
insert into t_eb_reportcatalog_l (fpkid, fid, flocaleid, fname, ffullname) values
  ('l1', 801, 'zh_CN', '全部', '全部'), ('l2', 801, 'en_US', 'All', 'All'), ('l3', 802, 'zh_CN', '我的分享', '全部.我的分享');
insert into t_eb_reportquery (fid, fnumber, freportcatalogid) values (901, 'Q1', 801), (902, 'Q2', 803);
-- Dimension relation ranges: relation 701 with positions 1 (members) and 2 (property 55, twice); 702 has a detail without position.
insert into t_eb_dimensionrelation (fid, fmodelid, fnumber) values (701, 2, 'R1'), (702, 2, 'R2');
insert into t_eb_dimensionrelation_e (fentryid, fid, fseq, fdimproperty) values
  (7011, 701, 1, 0), (7012, 701, 2, 55), (7013, 701, 2, 0), (7021, 702, 1, 0), (7022, 702, null, 0);
insert into t_eb_dimmemberrelation (fid, frelationid, fdimension1range, fdimension2range) values (711, 701, '10', '10'), (712, 702, '10', '10');
-- Cube move: the cubes of model 2's datasets, still in their old database.
insert into t_olap_cube (fnumber, fmodelid, fdatasetid, fdatabase) values ('cube21', 2, 21, 'OLD'), ('cube22', 2, 22, 'OLD');
-- Data integration ids: maps of an inbound and an outbound scheme, one without target dimension; queries of dataset 21 and of none.
insert into t_eb_integration_map (fid, ftype, fdimtarget, fdimview, fdataset) values
  (1201, 'input', 101, 0, 21), (1202, 'output', 102, 5, 0), (1203, 'input', 0, 0, 21);
insert into t_eb_integration_query (fid, fnumber, fdatasetid, fintegrationid) values (1301, 'IQ1', 21, 1401), (1302, 'IQ2', 0, 1401);
-- Warning recipients: business model 30 is model 2's preset one, 31 another; mapping 1501 goes to schemes of both, 1502 to none,
-- 1503 already has a business model.
update t_eb_businessmodel set fissyspreset = '1' where fid = 30;
insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (31, 2, 'BM02', 'Rolling');
insert into t_eb_recipientmapping (fid, fnumber, fname, fmodel, fbusinessmodel) values
  (1501, 'RM1', 'Heads', 2, 0), (1502, 'RM2', 'Staff', 2, 0), (1503, 'RM3', 'Board', 2, 31);
insert into t_eb_recipientmapping_l (fpkid, fid, flocaleid, fname) values ('m1', 1501, 'zh_CN', 'Heads'), ('m2', 1501, 'en_US', 'Heads');
insert into t_eb_recipientmapentry (fentryid, fid, fseq, forg) values (1511, 1501, 1, 1002);
insert into t_eb_recipientmapperson (fpkid, fentryid, fbasedataid) values (1521, 1511, 10);
insert into t_eb_warnningscheme (fid, fnumber, fmodel, fbusinessmodel) values (1601, 'WS1', 2, 30), (1602, 'WS2', 2, 31);
insert into t_eb_warnningreceiver (fpkid, fid, fbasedataid) values (1611, 1601, 1501), (1612, 1602, 1501);
-- Control records: model 2's control records in its old table t_eb_cr2 with a base-data column fcustom1; business model 30 has a
-- base data dimension (104); the control index points bill B1 at the old table.
insert into t_eb_bgmcontroldimension (fid, fmodel, fbusinessmodel, fbasedatafield) values (1701, 2, 30, 104);
create table t_eb_cr2 (fid bigint primary key, fmodelid bigint not null default 0, fentitynumber varchar(80), fbizid varchar(80),
  fbiznumber varchar(80), famount decimal(19,6) not null default 0, fcustom1 bigint not null default 0);
insert into t_eb_cr2 (fid, fmodelid, fentitynumber, fbizid, fbiznumber, famount, fcustom1) values
  (1, 2, 'er_bill', 'B1', 'NO-1', 100, 5001), (2, 2, 'er_bill', 'B2', 'NO-2', 50, 5002);
insert into t_eb_bgcontrolindex (fid, fmodelid, fentitynumber, fbizid, ftable) values
  (1801, 2, 'er_bill', 'B1', 't_eb_cr2'), (1802, 1, 'er_bill', 'B9', 't_eb_bgcontrolrecord');
