-- Main bill 500 with split children 501, 502 at node S1 and 503 at S3; main bill 700 with one child 701; bill 600 alone.
-- Process of 500 and 701: Submit, S1 (sign), A2, S3 (sign), End. Reject record of process 9001 for bill 500.
insert into t_eb_approvebill (fid, fparentbillid, fsplitbilltype, fsplitnode, fbillstatus) values
  (500, 0, 'M', null, 'B'), (501, 500, 'C', 'S1', 'B'), (502, 500, 'C', 'S1', 'B'), (503, 500, 'C', 'S3', 'B'),
  (600, 0, 'N', null, 'B'), (700, 0, 'M', null, 'B'), (701, 700, 'C', 'S1', 'B');
insert into t_wf_billnode (fentitynumber, fbillid, fnumber, fseq, fsign) values
  ('eb_approvebill', 500, 'Submit', 1, '0'), ('eb_approvebill', 500, 'S1', 2, '1'), ('eb_approvebill', 500, 'A2', 3, '0'),
  ('eb_approvebill', 500, 'S3', 4, '1'), ('eb_approvebill', 500, 'End', 5, '0'),
  ('eb_approvebill', 701, 'S1', 2, '1'), ('eb_approvebill', 701, 'S3', 4, '1');
insert into t_eb_approvereject (fprocessid, fbillid, fstatus) values (9001, 500, '2');
