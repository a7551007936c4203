-- On top of models.sql: cells of model MD01 (cube of dataset DS01), a report template, and for data integration an Entity
-- view of DS01 without E2 and E21, inbound schemes IN01 (enabled) and IN02 (disabled) with one execute query Q01.
insert into t_olap_cube (fnumber, fmodelid, fdatasetid, fdatabase) values ('MD01_DS01', 2, 21, 'MD01');
insert into t_olap_cell (fcube, fkey, fvalue) values
  ('MD01_DS01', 'Entity:E11|Account:A1|BudgetPeriod:FY2024.M03|Version:V1', 100),
  ('MD01_DS01', 'Entity:E11|Account:A1|BudgetPeriod:FY2024.M03|Version:V2', 30),
  ('MD01_DS01', 'Entity:E11|Account:A2|BudgetPeriod:FY2024.M03|Version:V1', 40),
  ('MD01_DS01', 'Entity:E11|Account:A1|BudgetPeriod:FY2024.M04|Version:V1', 999),
  ('MD01_DS01', 'Entity:E21|Account:A1|BudgetPeriod:FY2024.M03|Version:V1', 7);
insert into t_eb_template (fid, fmodelid, fnumber, fname) values (501, 2, 'TPL01', 'Sales report');
insert into t_eb_dimensionview (fid, fmodelid, fdimensionid, fnumber, fname) values (601, 2, 101, 'EV1', 'North view');
insert into t_eb_viewmember (fid, fmodelid, fdimensionid, fviewid, fmemberid, fnumber, fname, fparentid, flongnumber, flevel, fdseq) values
  (6011, 2, 101, 601, 1001, 'Entity', 'All entities', 0, 'Entity', 1, 1),
  (6012, 2, 101, 601, 1002, 'E1', 'North', 6011, 'Entity!E1', 2, 1),
  (6013, 2, 101, 601, 1004, 'E11', 'North one', 6012, 'Entity!E1!E11', 3, 1);
update t_eb_datasetdim set fviewid = 601 where fid = 1;
insert into t_eb_integration (fid, fmodelid, fnumber, fname, fdatasetid, ftype, fstatus) values
  (701, 2, 'IN01', 'Inbound', 21, 'input', '1'), (702, 2, 'IN02', 'Old inbound', 21, 'input', '0');
insert into t_eb_integration_query (fid, fnumber, fname, fqueryjson, fdatasetid, fintegrationid, fbizmodelid) values
  (801, 'Q01', 'North revenue', '{"Entity":["E11"],"Account":["A1"]}', 21, 701, 30);
