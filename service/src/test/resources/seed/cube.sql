-- With models.sql: model 3 (BG) with its dataset 'default'; the apps; user 10 granted, user 11 not.
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (3, 'BG01', 'BG01', 'Budget', '2');
insert into t_eb_dataset (fid, fmodelid, fnumber, fname) values (31, 3, 'default', 'Default');
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel) values
  (121, 3, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree'),
  (122, 3, 'Account', 'Account', 'A', 2, 'epm_accountmembertree'),
  (123, 3, 'Project', 'Project', 'P', 3, 'epm_projectmembertree');
insert into t_eb_datasetdim (fid, fdatasetid, fdimensionid) values (31, 31, 121), (32, 31, 122);
insert into t_sec_user (fid, fnumber, fname) values (10, 'u10', 'Granted'), (11, 'u11', 'Refused');
insert into t_meta_bizapp (fid, fnumber, fname) values ('APP-EB', 'eb', 'Expense'), ('APP-BGM', 'bgm', 'Budget'),
  ('APP-BGMD', 'bgmd', 'Management');
insert into t_perm_grant (fuserid, fappid, fentitynumber, fpermitem, forgid) values
  (10, 'APP-EB', 'epm_dimensionmanager', 'view', 0),
  (10, 'APP-BGMD', 'epm_dimensionmanager', 'view', 2),
  (10, 'APP-BGMD', 'eb_datasetlist', 'view', 0),
  (10, 'APP-BGM', 'epm_dimensionmanager_nbg', 'view', 0),
  (10, 'APP-BGMD', 'entity', 'perm', 2);
