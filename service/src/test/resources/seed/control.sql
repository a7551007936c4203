-- Budget control: model 601 'CR01' (EB) and model 602 'CR02' (BGMD) with business models 631 'BM01' and 632 'BM02'.
-- Each has Entity, Account, DataType and the user-defined Channel (column fchannelid); 602 also Region (fregionid).
-- Control dimensions of 602: BM01 Entity, Account, Channel (Region disabled); BM02 Entity, Region.
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (601, 'CR01', 'CR01', 'Expense control', '1'),
  (602, 'CR02', 'CR02', 'Management control', '7');
insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (631, 602, 'BM01', 'Annual'), (632, 602, 'BM02', 'Projects');
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissyspreset, ffieldmapped) values
  (6101, 601, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1', null),
  (6102, 601, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1', null),
  (6103, 601, 'DataType', 'Data type', 'DT', 3, 'epm_datatypemembertree', '1', null),
  (6104, 601, 'Channel', 'Channel', 'CH', 4, 'epm_userdefinedmembertree', '0', 'fchannelid'),
  (6201, 602, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1', null),
  (6202, 602, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1', null),
  (6203, 602, 'DataType', 'Data type', 'DT', 3, 'epm_datatypemembertree', '1', null),
  (6204, 602, 'Channel', 'Channel', 'CH', 4, 'epm_userdefinedmembertree', '0', 'fchannelid'),
  (6205, 602, 'Region', 'Region', 'RG', 5, 'epm_userdefinedmembertree', '0', 'fregionid');
insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (61011, 601, 6101, 'Entity', 'Entities', 0, 'Entity', 1, 1, '0'), (61012, 601, 6101, 'E01', 'North', 61011, 'Entity!E01', 2, 1, '1'),
  (61013, 601, 6101, 'E02', 'South', 61011, 'Entity!E02', 2, 2, '1'),
  (62011, 602, 6201, 'Entity', 'Entities', 0, 'Entity', 1, 1, '0'), (62012, 602, 6201, 'E01', 'North', 62011, 'Entity!E01', 2, 1, '1'),
  (62013, 602, 6201, 'E02', 'South', 62011, 'Entity!E02', 2, 2, '1');
insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (61021, 601, 6102, 'Account', 'Accounts', 0, 'Account', 1, 1, '0'), (61022, 601, 6102, 'A01', 'Travel', 61021, 'Account!A01', 2, 1, '1'),
  (62021, 602, 6202, 'Account', 'Accounts', 0, 'Account', 1, 1, '0'), (62022, 602, 6202, 'A01', 'Travel', 62021, 'Account!A01', 2, 1, '1');
insert into t_eb_structofdatatype (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (61031, 601, 6103, 'Budget', 'Budget', 0, 'Budget', 1, 1, '1'), (61032, 601, 6103, 'Occupation', 'Occupation', 0, 'Occupation', 1, 2, '1'),
  (62031, 602, 6203, 'Budget', 'Budget', 0, 'Budget', 1, 1, '1'), (62032, 602, 6203, 'Occupation', 'Occupation', 0, 'Occupation', 1, 2, '1');
insert into t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (61041, 601, 6104, 'C01', 'Online', 0, 'C01', 1, 1, '1'), (62041, 602, 6204, 'C01', 'Online', 0, 'C01', 1, 1, '1'),
  (62051, 602, 6205, 'R01', 'Coast', 0, 'R01', 1, 1, '1');
insert into t_eb_bgmcontroldimension (fid, fmodel, fbusinessmodel) values (641, 602, 631), (642, 602, 632);
insert into t_eb_bgmcontroldimentry (fid, fheadid, fdimensionid, fenable) values (6411, 641, 6201, '1'), (6412, 641, 6202, '1'),
  (6413, 641, 6204, '1'), (6414, 641, 6205, '0'), (6421, 642, 6201, '1'), (6422, 642, 6205, '1');
-- the user-defined dimensions' columns, and the tables of the business models
alter table t_eb_bgcontrolrecord add column fchannelid bigint not null default 0;
alter table t_eb_bgcontrolrecord add column fregionid bigint not null default 0;
create table t_eb_cr631 as select * from t_eb_bgcontrolrecord with no data;
create table t_eb_cr632 as select * from t_eb_bgcontrolrecord with no data;
-- records: EB budget 1000 and two occupations for E01/A01/C01, one occupation on E02; 602: budget 500, occupation 120, 70
insert into t_eb_bgcontrolrecord (fid, fmodelid, fentitynumber, fbizid, fbiznumber, foperation, forgunitid, faccountid, fdtid,
  fchannelid, famount, frefbizid) values
  (1, 601, 'eb_expensebill', '9001', 'EXP-001', 'audit', 61012, 61022, 61031, 61041, 1000, ' '),
  (2, 601, 'eb_expensebill', '9002', 'EXP-002', 'submit', 61012, 61022, 61032, 61041, 300, '9001'),
  (3, 601, 'eb_expensebill', '9003', 'EXP-003', 'submit', 61013, 61022, 61032, 0, 50, ' '),
  (4, 601, 'eb_expensebill', '9002', 'EXP-002', 'audit', 61012, 61022, 61032, 61041, 80, '9001');
insert into t_eb_cr631 (fid, fmodelid, fentitynumber, fbizid, fbiznumber, foperation, forgunitid, faccountid, fdtid, fchannelid,
  fregionid, famount, frefbizid) values
  (11, 602, 'eb_expensebill', '9011', 'PAY-011', 'audit', 62012, 62022, 62031, 62041, 62051, 500, ' '),
  (12, 602, 'eb_expensebill', '9012', 'PAY-012', 'submit', 62012, 62022, 62032, 62041, 62051, 120, '9011');
insert into t_eb_cr632 (fid, fmodelid, fentitynumber, fbizid, fbiznumber, foperation, forgunitid, faccountid, fdtid, fregionid,
  famount, frefbizid) values
  (21, 602, 'eb_pay', '9021', 'PRJ-021', 'submit', 62013, 62022, 62032, 62051, 70, ' ');
-- a bill under budget control
insert into t_eb_expensebill (fid, fbillno, fbillstatus, forgid, famount, fbizdate, fdescription) values
  (9001, 'EXP-001', 'C', 61012, 1000, '2024-03-01 00:00:00', 'Trip');
