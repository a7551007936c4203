-- Two models: 1 (EB) and 2 (BGMD, two datasets). Model 2 has Entity (three levels), Account and Metric.
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (1, 'EB01', 'EB01', 'Expense budget', '1');
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (2, 'MD01', 'MD01', 'Management budget', '7');
insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (30, 2, 'BM01', 'Annual');
insert into t_eb_dataset (fid, fmodelid, fbizmodelid, fnumber, fname) values (21, 2, 30, 'DS01', 'Sales');
insert into t_eb_dataset (fid, fmodelid, fbizmodelid, fnumber, fname) values (22, 2, 30, 'DS02', 'Costs');
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissyspreset) values
  (101, 2, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1'),
  (102, 2, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1'),
  (103, 2, 'Metric', 'Metric', 'M', 3, 'epm_metricmembertree', '1'),
  (111, 1, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1');
insert into t_eb_datasetdim (fid, fdatasetid, fdimensionid) values (1, 21, 101), (2, 21, 102), (3, 22, 101), (4, 22, 103);
insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf) values
  (1001, 2, 101, 'Entity', 'All entities', 0, 'Entity', 1, 1, '0'),
  (1003, 2, 101, 'E2', 'East', 1001, 'Entity!E2', 2, 2, '0'),
  (1002, 2, 101, 'E1', 'North', 1001, 'Entity!E1', 2, 1, '0'),
  (1004, 2, 101, 'E11', 'North one', 1002, 'Entity!E1!E11', 3, 1, '1'),
  (1005, 2, 101, 'E21', 'East one', 1003, 'Entity!E2!E21', 3, 1, '1');
insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fdataset) values
  (2001, 2, 102, 'Account', 'Accounts', 0, 'Account', 1, 1, '0', 0),
  (2002, 2, 102, 'A1', 'Revenue', 2001, 'Account!A1', 2, 1, '1', 21);
insert into t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fdatatype) values
  (3001, 2, 103, 'Metric', 'Metrics', 0, 'Metric', 1, 1, '0', null),
  (3002, 2, 103, 'Amount', 'Amount', 3001, 'Metric!Amount', 2, 1, '1', '1'),
  (3003, 2, 103, 'Remark', 'Remark', 3001, 'Metric!Remark', 2, 2, '1', '4');
