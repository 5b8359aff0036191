-- 调度系统业务表与初始数据 (MariaDB, utf8mb4)
-- 不创建也不切换数据库: 由调用方选定, 例如 mariadb -uroot jalvadex < sql/jalvadex.sql

SET NAMES utf8mb4;

-- ----------------------------
-- 机器人
-- ----------------------------
DROP TABLE IF EXISTS sys_robot;
CREATE TABLE sys_robot (
  robot_no            BIGINT       NOT NULL AUTO_INCREMENT COMMENT '机器人编号',
  robot_ip            VARCHAR(64)  NOT NULL                COMMENT '机器人IP地址',
  robot_name          VARCHAR(64)  NOT NULL                COMMENT '机器人名称',
  robot_type          BIGINT       DEFAULT NULL            COMMENT '机器人类型: 1 SEER, 2 SLAM, 3 仿真',
  robot_status        INT          DEFAULT 0               COMMENT '在线状态: 1 在线, 0 离线',
  robot_idle          INT          DEFAULT 1               COMMENT '空闲状态: 1 空闲, 0 忙碌',
  robot_enable        INT          DEFAULT 1               COMMENT '启用状态: 1 启用, 0 停用',
  robot_mode          INT          DEFAULT 0               COMMENT '工作模式',
  robot_battery_lower VARCHAR(16)  DEFAULT NULL            COMMENT '电量下限 (小数, 如 0.25)',
  robot_charge        VARCHAR(64)  DEFAULT NULL            COMMENT '充电工程或者充电点位置',
  robot_priority      VARCHAR(32)  DEFAULT NULL            COMMENT '调度优先级',
  robot_constraint    VARCHAR(255) DEFAULT NULL            COMMENT '调度约束条件',
  robot_line          VARCHAR(64)  DEFAULT NULL            COMMENT '使用产线 (与指定任务的 order_publisher 匹配)',
  docking_station     VARCHAR(64)  DEFAULT NULL            COMMENT '停靠站点',
  battery_busy_lower  VARCHAR(16)  DEFAULT NULL            COMMENT '忙碌状态电量下限',
  battery_free_lower  VARCHAR(16)  DEFAULT NULL            COMMENT '空闲状态电量下限',
  battery_busy_upper  VARCHAR(16)  DEFAULT NULL            COMMENT '忙碌状态电量上限',
  battery_free_upper  VARCHAR(16)  DEFAULT NULL            COMMENT '空闲状态电量上限',
  start_idle_time     DATETIME     DEFAULT NULL            COMMENT '开始空闲时间',
  robot_signal_base   VARCHAR(64)  DEFAULT NULL            COMMENT 'topic前面的命名',
  PRIMARY KEY (robot_no),
  UNIQUE KEY uk_robot_ip (robot_ip),
  UNIQUE KEY uk_robot_name (robot_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='机器人信息';

-- ----------------------------
-- 任务
-- ----------------------------
DROP TABLE IF EXISTS sys_task;
CREATE TABLE sys_task (
  task_no            BIGINT       NOT NULL AUTO_INCREMENT COMMENT '任务编号',
  task_msg           TEXT         DEFAULT NULL            COMMENT '任务信息 {"start":{"station","project"},"destination":{"station","project"}}',
  task_status        BIGINT       DEFAULT 1               COMMENT '任务状态: 1 等待分配; 2 已分配,前往起点; 3 结束; 4 已取消; 5 已暂停; 6 已恢复; 7 已中断; 10 起点工程载入; 18 起点工程运行; 11 起点工程完成; 17 前往起点(Jsprit); 15 前往终点; 12 到达终点; 13 终点工程载入; 19 终点工程运行; 14 返回停靠点; 20 到达停靠点. 4-7 由取消/暂停/恢复/中断接口写入, 任务派发只取状态 1',
  start_time         DATETIME     DEFAULT NULL            COMMENT '开始时间',
  complete_time      DATETIME     DEFAULT NULL            COMMENT '完成时间',
  robot_name         VARCHAR(64)  DEFAULT NULL            COMMENT '执行任务机器人名称',
  order_publisher    VARCHAR(64)  DEFAULT NULL            COMMENT '订单发起对象名称',
  publisher_ip       VARCHAR(64)  DEFAULT NULL            COMMENT '订单发起对象IP',
  publisher_location VARCHAR(64)  DEFAULT NULL            COMMENT '订单发起对象位置',
  task_priority      VARCHAR(16)  DEFAULT '1'             COMMENT '任务优先级 (数字文本)',
  task_type          BIGINT       DEFAULT NULL            COMMENT '任务类型: 1 随机, 2 定点, 3 定时, 4 充电, 5 关机, 6 预约, 7 停靠',
  create_time        DATETIME     NOT NULL DEFAULT CURRENT_TIMESTAMP COMMENT '创建时间',
  PRIMARY KEY (task_no),
  KEY idx_task_status (task_status, task_priority),
  KEY idx_task_robot (robot_name, create_time),
  KEY idx_task_create (create_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='任务信息';

-- ----------------------------
-- 充电桩
-- ----------------------------
DROP TABLE IF EXISTS sys_charge;
CREATE TABLE sys_charge (
  charge_no      BIGINT       NOT NULL AUTO_INCREMENT COMMENT '充电桩编号',
  charge_project VARCHAR(128) NOT NULL                COMMENT '充电站对应工程或站点',
  charge_enable  INT          DEFAULT 1               COMMENT '是否可用: 1 空闲, 0 占用',
  charge_state   INT          DEFAULT 0               COMMENT '充电状态',
  PRIMARY KEY (charge_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充电桩';

-- ----------------------------
-- 充电策略
-- ----------------------------
DROP TABLE IF EXISTS sys_charge_strategies;
CREATE TABLE sys_charge_strategies (
  charge_type   BIGINT      NOT NULL     COMMENT '充电策略类型',
  charge_time   DATETIME    DEFAULT NULL COMMENT '充电时间',
  charge_lower  VARCHAR(16) DEFAULT NULL COMMENT '电量下限值',
  charge_upper  VARCHAR(16) DEFAULT NULL COMMENT '电量上限值',
  charge_pos    VARCHAR(64) DEFAULT NULL COMMENT '充电站点',
  charge_chance VARCHAR(8)  NOT NULL     COMMENT '充电方式: 1 机会式充电, 2 常规充电',
  charge_soc    VARCHAR(64) DEFAULT NULL COMMENT 'SOC校准策略',
  PRIMARY KEY (charge_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='充电策略';

-- ----------------------------
-- 交通管制
-- ----------------------------
DROP TABLE IF EXISTS sys_crossing;
CREATE TABLE sys_crossing (
  crossing_no           BIGINT      NOT NULL AUTO_INCREMENT COMMENT '交通管制编号',
  crossing_location     VARCHAR(64) NOT NULL                COMMENT '位置',
  crossing_dir          BIGINT      DEFAULT NULL            COMMENT '方向',
  crossing_mutex_location VARCHAR(64) NOT NULL DEFAULT ''   COMMENT '互斥位置',
  crossing_mutex_dir    BIGINT      DEFAULT NULL            COMMENT '互斥方向',
  robot_name            VARCHAR(64) NOT NULL DEFAULT '0'    COMMENT '占用机器人名称, "0" 为空闲',
  crossing_type         BIGINT      DEFAULT NULL            COMMENT '类型: 1 不彼交, 2 单向, 3 电梯, 4 约束',
  crossing_priority     BIGINT      DEFAULT NULL            COMMENT '优先级',
  crossing_unlock       VARCHAR(64) NOT NULL DEFAULT ''     COMMENT '解锁站点',
  crossing_mutex_unlock VARCHAR(64) NOT NULL DEFAULT ''     COMMENT '解锁互斥站点',
  PRIMARY KEY (crossing_no),
  KEY idx_crossing_loc (crossing_location, crossing_dir)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='交通管制';

-- ----------------------------
-- 仿真机器人
-- ----------------------------
DROP TABLE IF EXISTS sys_emulate;
CREATE TABLE sys_emulate (
  emulate_id       BIGINT      NOT NULL AUTO_INCREMENT COMMENT '仿真机器人编号',
  emulate_name     VARCHAR(64) DEFAULT NULL            COMMENT '仿真机器人名称',
  emulate_location VARCHAR(64) DEFAULT NULL            COMMENT '仿真机器人位置 (停靠站点)',
  emulate_type     BIGINT      DEFAULT NULL            COMMENT '仿真机器人类型',
  emulate_speed    BIGINT      DEFAULT NULL            COMMENT '仿真速度',
  emulate_ip       VARCHAR(64) NOT NULL                COMMENT '仿真机器人IP',
  PRIMARY KEY (emulate_id),
  UNIQUE KEY uk_emulate_ip (emulate_ip)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='仿真机器人';

-- ----------------------------
-- Modbus 设备
-- ----------------------------
DROP TABLE IF EXISTS sys_equipment;
CREATE TABLE sys_equipment (
  equipment_no     BIGINT       NOT NULL AUTO_INCREMENT COMMENT '设备编号',
  equipment_name   VARCHAR(64)  NOT NULL                COMMENT '名称',
  equipment_ip     VARCHAR(64)  NOT NULL                COMMENT 'IP地址',
  equipment_port   INT          NOT NULL DEFAULT 502    COMMENT '端口号',
  read_register    INT          DEFAULT 0               COMMENT '读取寄存器地址',
  write_register   BIGINT       DEFAULT NULL            COMMENT '写入寄存器地址',
  l_mx             VARCHAR(64)  DEFAULT NULL            COMMENT '位置',
  project_name     VARCHAR(128) DEFAULT NULL            COMMENT '工程名称',
  require_task     VARCHAR(128) DEFAULT NULL            COMMENT '需求任务',
  equipment_type   BIGINT       DEFAULT 1               COMMENT '设备类型: 1 寄存器, 2 线圈',
  register_type    INT          DEFAULT 1               COMMENT '寄存器类型: 1 复位写单个寄存器, 2 复位写单个线圈',
  register_num     INT          DEFAULT 1               COMMENT '读取寄存器数量',
  equipment_enable INT          DEFAULT 1               COMMENT '启用状态: 1 启用',
  task_type        BIGINT       DEFAULT 1               COMMENT '任务类型 (对应 sys_task_strategies.task_type)',
  PRIMARY KEY (equipment_no),
  UNIQUE KEY uk_equipment_name (equipment_name),
  UNIQUE KEY uk_equipment_addr (equipment_ip, equipment_port)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='设备';

-- ----------------------------
-- 电梯
-- ----------------------------
DROP TABLE IF EXISTS sys_lift;
CREATE TABLE sys_lift (
  lift_id         BIGINT      NOT NULL AUTO_INCREMENT COMMENT '电梯编号',
  lift_ip         VARCHAR(64) DEFAULT NULL            COMMENT '电梯IP',
  lift_port       BIGINT      DEFAULT NULL            COMMENT '电梯端口号',
  lift_type       VARCHAR(8)  DEFAULT '2'             COMMENT '电梯类型: 1 TCP/IP, 2 ModbusTCP',
  door            INT         DEFAULT 0               COMMENT '是否需要调度开门, 0 不需要',
  simulation      INT         DEFAULT 0               COMMENT '是否是仿真电梯',
  map_floor_table TEXT        DEFAULT NULL            COMMENT '电梯楼层表 (JSON, 楼层 -> 地图/站点)',
  lift_enable     BIGINT      NOT NULL DEFAULT 0      COMMENT '启用状态: 1 启用, 0 停用',
  PRIMARY KEY (lift_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='电梯';

-- ----------------------------
-- 载入地图 (首行为当前地图)
-- ----------------------------
DROP TABLE IF EXISTS sys_loadmap;
CREATE TABLE sys_loadmap (
  map_no   BIGINT       NOT NULL AUTO_INCREMENT COMMENT '地图编号',
  map_type INT          NOT NULL DEFAULT 2      COMMENT '地图类型: 1 SEER, 2 SLAM',
  map_name VARCHAR(128) NOT NULL                COMMENT '名称, 对应 <profile>/upload/<名称>.json',
  PRIMARY KEY (map_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='载入地图';

-- ----------------------------
-- 运行日志
-- ----------------------------
DROP TABLE IF EXISTS sys_rlog;
CREATE TABLE sys_rlog (
  `datetime`  DATETIME    NOT NULL     COMMENT '时间',
  robot_name  VARCHAR(64) DEFAULT NULL COMMENT '机器人名称',
  loc_x       VARCHAR(64) DEFAULT NULL COMMENT '位置x坐标',
  loc_y       VARCHAR(64) DEFAULT NULL COMMENT '位置y坐标',
  angle       VARCHAR(64) DEFAULT NULL COMMENT '角度',
  station     VARCHAR(64) DEFAULT NULL COMMENT '当前站点',
  battery     VARCHAR(64) DEFAULT NULL COMMENT '电池电量',
  voltage     VARCHAR(64) DEFAULT NULL COMMENT '电压',
  `current`   VARCHAR(64) DEFAULT NULL COMMENT '电流',
  task_status VARCHAR(64) DEFAULT NULL COMMENT '任务状态',
  task_id     VARCHAR(64) DEFAULT NULL COMMENT '任务编号',
  work_status VARCHAR(64) DEFAULT NULL COMMENT '工作状态',
  PRIMARY KEY (`datetime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='运行日志';

-- ----------------------------
-- 机器人调度
-- ----------------------------
DROP TABLE IF EXISTS sys_robot_dispatch;
CREATE TABLE sys_robot_dispatch (
  robot_no         BIGINT      NOT NULL     COMMENT '机器人编号',
  robot_constraint VARCHAR(32) DEFAULT NULL COMMENT '机器人约束条件',
  idle_time        VARCHAR(32) DEFAULT NULL COMMENT '空闲时间',
  route_plan       VARCHAR(32) DEFAULT NULL COMMENT '就近原则',
  robot_battery    VARCHAR(32) DEFAULT NULL COMMENT '电量阈值',
  PRIMARY KEY (robot_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='机器人调度';

-- ----------------------------
-- 机器人状态数据
-- ----------------------------
DROP TABLE IF EXISTS sys_robot_log;
CREATE TABLE sys_robot_log (
  log_id      BIGINT      NOT NULL AUTO_INCREMENT COMMENT '日志编号',
  `datetime`  DATETIME    DEFAULT NULL            COMMENT '时间',
  robot_name  VARCHAR(64) DEFAULT NULL            COMMENT '机器人名称',
  loc_x       VARCHAR(64) DEFAULT NULL            COMMENT '位置x坐标',
  loc_y       VARCHAR(64) DEFAULT NULL            COMMENT '位置y坐标',
  angle       VARCHAR(64) DEFAULT NULL            COMMENT '角度',
  station     VARCHAR(64) DEFAULT NULL            COMMENT '当前站点',
  battery     VARCHAR(64) DEFAULT NULL            COMMENT '电池电量',
  voltage     VARCHAR(64) DEFAULT NULL            COMMENT '电压',
  `current`   VARCHAR(64) DEFAULT NULL            COMMENT '电流',
  task_status VARCHAR(64) DEFAULT NULL            COMMENT '任务状态',
  task_id     VARCHAR(64) DEFAULT NULL            COMMENT '任务编号',
  work_status VARCHAR(64) DEFAULT NULL            COMMENT '工作状态',
  PRIMARY KEY (log_id),
  KEY idx_robot_log_name (robot_name, `datetime`),
  KEY idx_robot_log_time (`datetime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='机器人状态数据';

-- ----------------------------
-- 路径规划
-- ----------------------------
DROP TABLE IF EXISTS sys_route_plan;
CREATE TABLE sys_route_plan (
  route_no      BIGINT     NOT NULL AUTO_INCREMENT COMMENT '路线编号',
  plan_type     VARCHAR(8) NOT NULL DEFAULT '1'    COMMENT '规划类型: 1 A*, 2 Jsprit/Dijkstra, 3 D*',
  plan_enable   BIGINT     NOT NULL DEFAULT 1      COMMENT '是否启用路径规划: 1 启用',
  route_must    TEXT       DEFAULT NULL            COMMENT '必经点 {"startMust":"","destMust":"","backMust":""}, 逗号分隔',
  route_disable TEXT       NOT NULL DEFAULT ''     COMMENT '禁用点, 逗号分隔',
  PRIMARY KEY (route_no)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='路径规划';

-- ----------------------------
-- 任务策略
-- ----------------------------
DROP TABLE IF EXISTS sys_task_strategies;
CREATE TABLE sys_task_strategies (
  task_type       BIGINT      NOT NULL     COMMENT '任务类型',
  task_createtime DATETIME    DEFAULT NULL COMMENT '任务创建时间',
  task_deadline   DATETIME    DEFAULT NULL COMMENT '任务截止时间',
  task_distance   VARCHAR(64) DEFAULT NULL COMMENT '任务距离',
  task_robot_name VARCHAR(64) DEFAULT NULL COMMENT '任务指定机器人',
  task_constraint VARCHAR(64) DEFAULT NULL COMMENT '任务约束条件',
  task_interval   VARCHAR(64) DEFAULT NULL COMMENT '定时任务时间间隔',
  PRIMARY KEY (task_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='任务策略';

-- ----------------------------
-- 机器人离线日志
-- ----------------------------
DROP TABLE IF EXISTS sys_test_message;
CREATE TABLE sys_test_message (
  log_id     BIGINT   NOT NULL AUTO_INCREMENT COMMENT '日志编号',
  message    TEXT     DEFAULT NULL            COMMENT '消息内容',
  `datetime` DATETIME DEFAULT NULL            COMMENT '时间',
  PRIMARY KEY (log_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='机器人离线日志';

-- ----------------------------
-- 任务日志
-- ----------------------------
DROP TABLE IF EXISTS sys_tlog;
CREATE TABLE sys_tlog (
  message_id BIGINT        NOT NULL AUTO_INCREMENT COMMENT '消息编号',
  `datetime` DATETIME      DEFAULT NULL            COMMENT '发生时间',
  task_log   VARCHAR(1000) DEFAULT NULL            COMMENT '任务记录消息',
  PRIMARY KEY (message_id),
  KEY idx_tlog_time (`datetime`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4 COMMENT='任务日志';

-- ----------------------------
-- 初始数据: 代码按固定键读取的行
-- ----------------------------
-- 路径规划 1 (A*), 无必经点与禁用点
INSERT INTO sys_route_plan (route_no, plan_type, plan_enable, route_must, route_disable)
VALUES (1, '1', 1, '{"startMust":"","destMust":"","backMust":""}', '');

-- 充电策略 1: 机会式充电
INSERT INTO sys_charge_strategies (charge_type, charge_lower, charge_upper, charge_chance)
VALUES (1, '0.25', '0.95', '1');

-- 电梯 1 (ModbusTCP, 默认停用)
INSERT INTO sys_lift (lift_id, lift_ip, lift_port, lift_type, door, simulation, map_floor_table, lift_enable)
VALUES (1, '127.0.0.1', 502, '2', 0, 0, '{}', 0);

-- 当前地图: SLAM 格式的 <profile>/upload/demo.json
INSERT INTO sys_loadmap (map_no, map_type, map_name) VALUES (1, 2, 'demo');

-- 每种任务类型一条任务策略, 设备任务按 sys_equipment.task_type 查询
INSERT INTO sys_task_strategies (task_type) VALUES (1), (2), (3), (4), (5), (6), (7);

-- SEER 格式地图 <profile>/upload/demo_seer.json (map_no 最小的一行为当前地图)
INSERT INTO sys_loadmap (map_no, map_type, map_name) VALUES (2, 1, 'demo_seer');
