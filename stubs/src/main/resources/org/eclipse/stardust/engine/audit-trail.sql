-- Stand-in for the process engine's audit-trail schema: the tables and columns that the
-- reporting SQL of 003_common names. Times are epoch milliseconds (0 = not set).
-- On H2 open it with DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION so that the reporting SQL
-- runs unchanged, e.g. jdbc:h2:mem:audittrail;DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=PARTITION
-- and run it with RUNSCRIPT FROM 'classpath:/org/eclipse/stardust/engine/audit-trail.sql'.

create table partition (oid bigint primary key, id varchar(255));

create table model (oid bigint primary key, id varchar(255), name varchar(255),
   version varchar(255), disabled int, validFrom bigint, validTo bigint, deploymentStamp bigint,
   partition bigint);

create table model_ref (code int, modelOid bigint, refOid bigint);

-- long texts in chunks, read in oid order; data_type names the owner, 'model' for a deployed
-- model's XML
create table string_data (oid bigint primary key, objectid bigint, data_type varchar(255),
   data varchar(4000));

create table process_definition (oid bigint, model bigint, id varchar(255), name varchar(255),
   description varchar(4000));

create table activity (oid bigint, model bigint, processDefinition bigint, id varchar(255),
   name varchar(255), description varchar(4000));

create table data (oid bigint, model bigint, id varchar(255), name varchar(255),
   description varchar(4000));

create table structured_data (oid bigint, model bigint, data bigint, xpath varchar(1000));

create table process_instance (oid bigint primary key, model bigint, processDefinition bigint,
   state int, startingUser bigint, startingActivityInstance bigint, rootProcessInstance bigint,
   scopeProcessInstance bigint, startTime bigint, terminationTime bigint);

create table procinst_hierarchy (processInstance bigint, subProcessInstance bigint);

create table activity_instance (oid bigint primary key, model bigint, activity bigint,
   processInstance bigint, state int, startTime bigint, lastModificationTime bigint,
   currentPerformer bigint, currentUserPerformer bigint, performedBy bigint,
   currentDepartment bigint);

create table act_inst_history (activityInstance bigint, processInstance bigint, state int,
   fromTimestamp bigint, untilTimestamp bigint);

create table act_inst_property (oid bigint primary key, objectOID bigint, name varchar(255),
   string_value varchar(4000));

create table data_value (oid bigint primary key, model bigint, data bigint,
   processInstance bigint, type_key int, string_value varchar(4000), number_value bigint);

create table structured_data_value (oid bigint primary key, xpath bigint,
   processInstance bigint, type_key int, string_value varchar(4000), number_value bigint);

create table workflowuser (oid bigint primary key, account varchar(255),
   firstName varchar(255), lastName varchar(255));

create table log_entry (oid bigint primary key, type int, code int, subject varchar(4000),
   stamp bigint, workflowUser bigint, partition bigint, activityInstance bigint);
