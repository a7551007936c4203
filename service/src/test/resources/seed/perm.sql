-- Member permissions. Users: 10 manages model 5, 11 plain (may give E1 and below, data), 12 and 13 plain; group 50 (g1)
-- holds user 13. Model 5 (EB): Entity E (E1 > E11, E12; E2; EV1 an analyze member; E11 has property value North),
-- Account A (A1, A2), Period P (outside permission control); dimension group Entity#Account. Model 6 (BGMD): business
-- model BM06 whose dataset uses Entity only.
insert into t_sec_user (fid, fnumber, fname) values (10, 'u10', 'Manager'), (11, 'u11', 'Granter'), (12, 'u12', 'User'), (13, 'u13', 'Member');
insert into t_sec_usergroup (fid, fnumber, fname) values (50, 'g1', 'Group one');
insert into t_sec_usergroupmember (fgroupid, fuserid) values (50, 13);
insert into t_meta_bizapp (fid, fnumber, fname) values ('bgbdapp', 'bgbd', 'Base data');
insert into t_perm_grant (fuserid, fappid, fentitynumber, fpermitem) values (10, 'bgbdapp', 'eb_dimmembdataperm', 'view'),
  (11, 'bgbdapp', 'eb_dimmembdataperm', 'view');
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (5, 'PM01', 'PM01', 'Perm model', '1'),
  (6, 'PM06', 'PM06', 'Perm model BGMD', '7');
insert into t_eb_modelmanager (fid, fmodelid, fuserid) values (1, 5, 10), (2, 6, 10);
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissyspreset) values
  (501, 5, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1'),
  (502, 5, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1'),
  (503, 5, 'Period', 'Period', 'P', 3, 'epm_periodmembertree', '1'),
  (601, 6, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1'),
  (602, 6, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1');
insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fmembersource) values
  (5001, 5, 501, 'Entity', 'Entities', 0, 'Entity', 1, 1, '0', '1'),
  (5002, 5, 501, 'E1', 'North', 5001, 'Entity!E1', 2, 1, '0', ''),
  (5003, 5, 501, 'E11', 'North one', 5002, 'Entity!E1!E11', 3, 1, '1', ''),
  (5004, 5, 501, 'E12', 'North two', 5002, 'Entity!E1!E12', 3, 2, '1', ''),
  (5005, 5, 501, 'E2', 'East', 5001, 'Entity!E2', 2, 2, '1', ''),
  (5006, 5, 501, 'EV1', 'Analysis', 5001, 'Entity!EV1', 2, 3, '1', '3'),
  (6001, 6, 601, 'Entity', 'Entities', 0, 'Entity', 1, 1, '0', '1'),
  (6002, 6, 601, 'E1', 'North', 6001, 'Entity!E1', 2, 1, '1', '');
insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (5101, 5, 502, 'Account', 'Accounts', 0, 'Account', 1, 1, '0'),
  (5102, 5, 502, 'A1', 'Revenue', 5101, 'Account!A1', 2, 1, '1'),
  (5103, 5, 502, 'A2', 'Cost', 5101, 'Account!A2', 2, 2, '1'),
  (6101, 6, 602, 'Account', 'Accounts', 0, 'Account', 1, 1, '0');
insert into t_eb_structofperiod (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq) values
  (5201, 5, 503, 'Period', 'Periods', 0, 'Period', 1, 1);
insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) values (5301, 5, 501, 'Region', 'Region');
insert into t_eb_custompropertyvalue (fid, fmodelid, fdimensionid, fpropertyid, fnumber, fname, flongnumber) values
  (5302, 5, 501, 5301, 'North', 'North', 'North');
insert into t_eb_memberpropvalue (fid, fmodelid, fdimensionid, fmemberid, fpropertyvalueid) values (5303, 5, 501, 5003, 5302);
insert into t_eb_permdimgroup (fid, fmodelid, fbizmodelid, fdimnumbers) values (5401, 5, 0, 'Entity#Account');
insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (60, 6, 'BM06', 'Annual');
insert into t_eb_dataset (fid, fmodelid, fbizmodelid, fnumber, fname) values (61, 6, 60, 'DS06', 'Sales');
insert into t_eb_datasetdim (fid, fdatasetid, fdimensionid) values (6201, 61, 601);
-- Stored: user 11 may read and give E1 with its descendants (data); user 12 had manager on E2, since revoked (bits 0).
insert into t_eb_membperm (fid, fmodelid, fbizmodelid, fdimkey, fuserid, fpermgroup) values (7001, 5, 0, '!E!', 11, 'D'),
  (7002, 5, 0, '!E!', 12, 'M');
insert into t_eb_membpermdetail (fid, fmainid, fmemberid, fpermval, fseq, fismember, fdimidx) values (7101, 7001, 5002, 13, 0, '1', 0),
  (7102, 7002, 5005, 0, 0, '1', 0);
