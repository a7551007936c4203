-- Model 5 (BGMD) with Entity, Account, Metric, ChangeType, InternalCompany and the user-defined dimension Channel.
-- Users: 10 manages the model; 11 manages the Entity member E1 and its subtree; 12 manages nothing.
-- Members with fmembersource '1' are preset; E9 is an offset entry; ICX is not under ICOEntity; A2 is of dataset 22.
-- E2 (seq 1) and E1 (seq 2), E11 and E12 (same seq) come in the other order by id.
insert into t_sec_user (fid, fnumber, fname) values (10, 'U10', 'Zhang'), (11, 'U11', 'Li'), (12, 'U12', 'Wang');
insert into t_eb_model (fid, fnumber, fshownumber, fname, freporttype) values (5, 'MD05', 'MD05', 'Group budget', '7');
insert into t_eb_modelmanager (fid, fmodelid, fuserid) values (1, 5, 10);
insert into t_eb_membperm (fid, fmodelid, fbizmodelid, fdimkey, fuserid, fpermgroup) values (1, 5, 0, '!E!', 11, 'M');
insert into t_eb_membpermdetail (fid, fmainid, fmemberid, fpermval, fseq, fismember, fdimidx) values (1, 1, 5002, 16, 0, '1', 0);
insert into t_eb_businessmodel (fid, fmodelid, fnumber, fname) values (30, 5, 'BM01', 'Annual');
insert into t_eb_dataset (fid, fmodelid, fbizmodelid, fnumber, fname) values (21, 5, 30, 'DS01', 'Sales'), (22, 5, 30, 'DS02', 'Costs');
insert into t_eb_dimension (fid, fmodelid, fnumber, fname, fshortnumber, fdseq, fmembermodel, fissyspreset) values
  (201, 5, 'Entity', 'Entity', 'E', 1, 'epm_entitymembertree', '1'),
  (202, 5, 'Account', 'Account', 'A', 2, 'epm_accountmembertree', '1'),
  (203, 5, 'Metric', 'Metric', 'M', 3, 'epm_metricmembertree', '1'),
  (204, 5, 'ChangeType', 'Change type', 'CT', 4, 'epm_changetypemembertree', '1'),
  (205, 5, 'InternalCompany', 'Internal company', 'IC', 5, 'epm_icmembertree', '1'),
  (206, 5, 'Channel', 'Channel', 'CH', 6, 'epm_userdefinedmembertree', '0');
insert into t_eb_structofentity (fid, fmodelid, fdimensionid, fnumber, fname, fsimplename, fparentid, flongnumber, flevel, fdseq,
  fisleaf, faggoprt, fmembersource, fdisable, fisinnerorg, fisouterorg, fisoffsetentry, fownerid, fexecutorid, fcreatorid,
  fcreatetime, fmodifierid, fmodifytime, fdescription) values
  (5001, 5, 201, 'Entity', 'All entities', null, 0, 'Entity', 1, 1, '0', '1', '1', '0', '0', '0', '0', 0, 0, 0, null, 0, null, null),
  (5002, 5, 201, 'E1', 'North', 'N', 5001, 'Entity!E1', 2, 2, '0', '1', '', '0', '1', '0', '0', 10, 11, 10,
   '2024-03-01 09:30:00', 11, '2024-04-02 10:00:00', 'Northern region'),
  (5003, 5, 201, 'E2', 'East', 'E', 5001, 'Entity!E2', 2, 1, '0', '1', '', '0', '0', '1', '0', 0, 0, 0, null, 0, null, null),
  (5004, 5, 201, 'E12', 'North two', null, 5002, 'Entity!E1!E12', 3, 1, '1', '5', '', '1', '0', '0', '0', 0, 0, 0, null, 0, null, null),
  (5005, 5, 201, 'E11', 'North one', null, 5002, 'Entity!E1!E11', 3, 1, '1', '2', '', '0', '0', '0', '0', 0, 0, 0, null, 0, null, null),
  (5006, 5, 201, 'E21', 'East one', null, 5003, 'Entity!E2!E21', 3, 1, '1', '1', '2', '0', '0', '0', '0', 0, 0, 0, null, 0, null, null),
  (5007, 5, 201, 'ICEntity', 'Internal', null, 5001, 'Entity!ICEntity', 2, 3, '1', '1', '1', '0', '0', '0', '0', 0, 0, 0, null, 0, null, null),
  (5008, 5, 201, 'E9', 'Offset', null, 5001, 'Entity!E9', 2, 4, '1', '1', '', '0', '0', '0', '1', 0, 0, 0, null, 0, null, null);
insert into t_eb_dimsharemember (fid, fmodelid, fdimensionid, fmemberid, fnumber, fname, fparentid, flongnumber, flevel, fisleaf, fstoragetype) values
  (5101, 5, 201, 5006, 'E21', 'East one', 5002, 'Entity!E1!E21', 3, '1', '3');
insert into t_eb_structofaccount (fid, fmodelid, fdimensionid, fnumber, fname, fsimplename, fparentid, flongnumber, flevel, fdseq, fisleaf,
  faggoprt, fmembersource, fdisable, faccounttype, fdrcrdirect, fdataset) values
  (6001, 5, 202, 'Account', 'Accounts', null, 0, 'Account', 1, 1, '0', '1', '1', '0', null, null, 0),
  (6002, 5, 202, 'A1', 'Revenue', 'Rev', 6001, 'Account!A1', 2, 1, '0', '1', '', '0', '50', '5', 21),
  (6003, 5, 202, 'A11', 'Sales', null, 6002, 'Account!A1!A11', 3, 1, '1', '2', '', '1', null, '6', 21),
  (6004, 5, 202, 'A2', 'Cost', null, 6001, 'Account!A2', 2, 2, '1', '1', '', '0', '50', '5', 22);
insert into t_eb_structofmetric (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fmembersource) values
  (7001, 5, 203, 'Metric', 'Metrics', 0, 'Metric', 1, 1, '0', '1'),
  (7002, 5, 203, 'Amount', 'Amount', 7001, 'Metric!Amount', 2, 1, '1', '1'),
  (7003, 5, 203, 'Qty', 'Quantity', 7001, 'Metric!Qty', 2, 2, '1', '1');
insert into t_eb_accountmetric (fid, fmetric) values (6002, 7002), (6003, 7002), (6003, 7003), (6004, 7002);
insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname) values (801, 5, 204, 'V1', 'Plan view'), (802, 5, 204, 'V2', 'Other view');
insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf,
  faggoprt, fmembersource) values
  (8001, 5, 204, 801, 0, 'ChangeType', 'Change types', 0, 'ChangeType', 1, 1, '0', '1', '1'),
  (8002, 5, 204, 801, 0, 'CT1', 'Opening', 8001, 'ChangeType!CT1', 2, 1, '1', '1', ''),
  (8003, 5, 204, 801, 0, 'CT2', 'Transfer', 8001, 'ChangeType!CT2', 2, 2, '1', '5', ''),
  (8004, 5, 204, 802, 0, 'CT3', 'Closing', 0, 'ChangeType!CT3', 2, 1, '1', '1', '');
insert into t_eb_structofic (fid, fmodelid, fdimensionid, fnumber, fname, fparentid, flongnumber, flevel, fdseq, fisleaf, fmembersource, fenable) values
  (9001, 5, 205, 'InternalCompany', 'Internal companies', 0, 'InternalCompany', 1, 1, '0', '1', '1'),
  (9002, 5, 205, 'ICOEntity', 'Outer companies', 9001, 'InternalCompany!ICOEntity', 2, 1, '0', '1', '1'),
  (9003, 5, 205, 'IC1', 'Partner one', 9002, 'InternalCompany!ICOEntity!IC1', 3, 1, '1', '', '1'),
  (9004, 5, 205, 'IC2', 'Partner two', 9002, 'InternalCompany!ICOEntity!IC2', 3, 2, '1', '', '1'),
  (9005, 5, 205, 'IC3', 'Closed partner', 9002, 'InternalCompany!ICOEntity!IC3', 3, 3, '1', '', '0'),
  (9006, 5, 205, 'ICX', 'Elsewhere', 9001, 'InternalCompany!ICX', 2, 2, '1', '', '1');
insert into t_eb_structofdefined (fid, fmodelid, fdimensionid, fnumber, fname, fsimplename, fparentid, flongnumber, flevel, fdseq, fisleaf,
  faggoprt, fdatatype, fmembersource, fdisable) values
  (9501, 5, 206, 'Channel', 'Channels', null, 0, 'Channel', 1, 1, '0', '1', '0', '1', '0'),
  (9502, 5, 206, 'C1', 'Online', 'On', 9501, 'Channel!C1', 2, 1, '0', '1', '0', '', '0'),
  (9503, 5, 206, 'C11', 'Web shop', null, 9502, 'Channel!C1!C11', 3, 1, '1', '2', '1', '', '1'),
  (9504, 5, 206, 'C2', 'Stores', null, 9501, 'Channel!C2', 2, 2, '1', '5', '3', '', '0');
-- custom properties: Region and Size of Entity, Nature of Account, Tier of Channel
insert into t_eb_customproperty (fid, fmodelid, fdimensionid, fnumber, fname, fdseq) values
  (401, 5, 201, 'Region', 'Region', 1), (402, 5, 201, 'Size', 'Size', 2), (403, 5, 202, 'Nature', 'Nature', 1), (404, 5, 206, 'Tier', 'Tier', 1);
insert into t_eb_custompropertyvalue (fid, fmodelid, fdimensionid, fpropertyid, fnumber, fname, flongnumber) values
  (411, 5, 201, 401, 'South', 'South', 'Region!South'), (412, 5, 201, 402, 'Large', 'Large', 'Size!Large'),
  (413, 5, 202, 403, 'Core', 'Core business', 'Nature!Core'), (414, 5, 206, 404, 'Gold', 'Gold', 'Tier!Gold');
insert into t_eb_memberpropvalue (fid, fmodelid, fdimensionid, fmemberid, fpropertyvalueid) values
  (421, 5, 201, 5006, 411), (422, 5, 201, 5002, 412), (423, 5, 201, 5006, 412), (424, 5, 202, 6003, 413), (425, 5, 206, 9503, 414);
