-- Member data on top of models.sql (model 2, MD01, BGMD). Accounts split between the datasets: A1, A11 in DS01, A2, A21
-- in DS02 (which now has Account too). Entity has two views: EV1 (401, used by DS02 for Entity: E11 moved under the
-- root, E1 left out) and EV2 (402, source '1': the dimension itself). Custom property Region with value North on E1, E11.
-- Users: 10 admin, 20 restricted: manager permission on E1 (so E1, E11), read permission with sub on E2 (E2, E21).
insert into t_sec_user (fid, fnumber, fname, fisadmin) values (10, 'admin', 'Admin', '1'), (20, 'u20', 'Restricted', '0');
insert into t_eb_datasetdim (fid, fdatasetid, fdimensionid, fviewid) values (5, 22, 102, 0);
update t_eb_datasetdim set fviewid = 401 where fid = 3;
update t_eb_structofentity set fsimplename = 'N' where fid = 1002;
update t_eb_structofaccount set fisleaf = '0' where fid = 2002;
insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fdataset) values
  (2003, 2, 102, 'A11', 'Sales', 2002, 'Account!A1!A11', 3, 1, '1', 21),
  (2004, 2, 102, 'A2', 'Costs', 2001, 'Account!A2', 2, 2, '0', 22),
  (2005, 2, 102, 'A21', 'Wages', 2004, 'Account!A2!A21', 3, 1, '1', 22);
insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname, fsource) values
  (401, 2, 101, 'EV1', 'Regions', '2'), (402, 2, 101, 'EV2', 'Base', '1');
insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fviewid, fmemberid) values
  (5001, 2, 101, 'Entity', 'All entities', 0, 'Entity', 1, 1, '0', 401, 1001),
  (5002, 2, 101, 'E2', 'East', 5001, 'Entity!E2', 2, 1, '0', 401, 1003),
  (5003, 2, 101, 'E21', 'East one', 5002, 'Entity!E2!E21', 3, 1, '1', 401, 1005),
  (5004, 2, 101, 'E11', 'North one', 5001, 'Entity!E11', 2, 2, '1', 401, 1004);
insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname) values (601, 2, 101, 'Region', 'Region');
insert into t_eb_custompropertyvalue (fid, fmodelid, fdimensionid, fpropertyid, fnumber, fname) values (611, 2, 101, 601, 'North', 'North region');
insert into t_eb_memberpropvalue (fid, fmodelid, fdimensionid, fmemberid, fpropertyvalueid) values (621, 2, 101, 1002, 611), (622, 2, 101, 1004, 611);
insert into t_eb_membperm (fid, fmodelid, fbizmodelid, fdimkey, fuserid, fpermgroup) values (701, 2, 0, '!E!', 20, 'M'), (702, 2, 30, '!E!', 20, 'D');
insert into t_eb_membpermdetail (fid, fmainid, fmemberid, fpermval, fseq, fismember, fdimidx) values (711, 701, 1002, 16, 1, '1', 0), (712, 702, 1003, 9, 1, '1', 0);
-- For adding members: Currency (CNY, USD), Version, user-defined Channel (none member CHNone) and BudgetPeriod dimensions;
-- E3 disabled; E21 holds data in the cube of DS02 (OLAP stand-in).
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissyspreset, fnonenumber) values
  (104, 2, 'Currency', 'Currency', 'C', 4, 'epm_currencymembertree', '1', null),
  (105, 2, 'Version', 'Version', 'V', 5, 'epm_versionmembertree', '1', null),
  (106, 2, 'Channel', 'Channel', 'CH', 6, 'epm_userdefinedmembertree', '0', 'CHNone'),
  (107, 2, 'BudgetPeriod', 'Budget period', 'BP', 7, 'epm_budgetperiodmembertree', '1', null);
insert into t_eb_structofcurrency (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (8001, 2, 104, 'Currency', 'Currencies', 0, 'Currency', 1, 1, '0'),
  (8002, 2, 104, 'CNY', 'Yuan', 8001, 'Currency!CNY', 2, 1, '1'),
  (8003, 2, 104, 'USD', 'Dollar', 8001, 'Currency!USD', 2, 2, '1');
insert into t_eb_structofversion (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (9001, 2, 105, 'Version', 'Versions', 0, 'Version', 1, 1, '1');
insert into t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (9101, 2, 106, 'Channel', 'Channels', 0, 'Channel', 1, 1, '0'),
  (9102, 2, 106, 'CHNone', 'No channel', 9101, 'Channel!CHNone', 2, 1, '1');
insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fdisable) values
  (1006, 2, 101, 'E3', 'Closed', 1001, 'Entity!E3', 2, 3, '1', '1');
insert into t_olap_cube (fnumber, fmodelid, fdatasetid) values ('cube21', 2, 21), ('cube22', 2, 22);
insert into t_olap_cell (fcube, fkey, fvalue) values ('cube22', 'Entity:E21|Metric:Amount', 100);
