package com.brirara.apiservice.aidl.systemstatistics;

/**
 * 设备因子ID
 */

public interface FactorNo {


    //系统相关因子ID
    interface SYSTEM_SOFTWARE {
        //开机累计次数
        int BOOT_TIMES = 1;
        //关机累计次数
        int SHUT_DOWN_TIMES = 2;
        //累计进入工作状态的时间（开机时间）
        int TOTAL_RUN_TIME = 3;
        //应用崩溃次数
        int APP_CRASH_TIMES = 5;
        //驱动异常次数
        int DRIVER_EXCEP_TIMES = 8;
        //系统异常次数
        int SYS_EXCEP_TIMES = 9;
    }

    //网络相关因子ID
    interface BLUETOOTH {
        //蓝牙开启状态
        int STATE = 1;
        //蓝牙设备的型号
        int MODEL = 2;
        //蓝牙设备的MAC地址
        int MAC = 3;
        //蓝牙开启次数
        int OPEN_COUNT = 4;
    }

    //以太网卡
    interface Ethernet {
        //MAC address
        int MAC_ADDRESS = 5;
    }

    //wifi模块
    interface WIFI {
        //连接次数
        int CONNECT_TIMES = 1;
        //模块型号
        int MODEL = 6;
        //MAC address
        int MAC_ADDRESS = 7;
        //驱动加载状态
        int DRIVER_LOADING_STATUS = 5;
    }

    //无线模块
    interface WIRELESS {
        //拨号次数
        int PPP_DIAL_TIMES = 1;
    }

    //MODEM
    interface MODEM {
        //拨号次数
        int DIAL_TIMES = 1;
        //拨号信息
        int DIAL_INFO = 2;
    }

    //SMIC算法
    interface SMICModel{
        //模块型号
        int MODEL = 2;
    }

    //TMS状态
    interface TMS {

    }

    //外设相关因子ID
    interface AudioHeadSet {
        //连接次数
        int CONNECT_COUNT = 1;
    }

    /**
     * The same values are reused across groups, and 1 appears in most of them. An ID names a
     * factor only together with its group. These fields are implicitly public static final
     * compile-time constants, so callers inline them, and renumbering one means rebuilding every
     * caller.
     */
    interface CASHBOX {
        //钱箱开启次数
        int OPEN_TIMES = 1;
    }

    /**
     * Value 4 is not defined in this group, so loops over 1 to MODEL would hit an ID with no
     * constant.
     */
    interface Printer {
        //过热累计次数
        int OVER_HEAT_TIMES = 1;
        //低温累计次数
        int LOW_TEMPERATURE_TIMES = 2;
        //电机打印步数
        int MOTOR_PRINT_STEPS = 3;
        //打印机状态
        int PRINTER_STATE = 5;
        //打印次数
        int PRINTER_TIMES = 6;
        //退纸次数
        int RETREAT_TIMES = 7;
        //开纸仓次数
        int OPEN_PAPER_ROOM_TIMES = 8;
        //切纸次数
        int CUT_PAPER_TIMES = 9;
        //打印机型号
        int MODEL = 10;
        //打印输出字符长度
        int PRINTER_TYPED_LENGTH = 11;
    }

    interface USB {
        //usb连接次数
        int CONNECT_COUNT = 1;
    }

    interface PowerKey {
        //按键点击次数
        int CLICK_COUNT = 1;
    }

    interface FlashLed {
        //闪光灯开启次数
        int OPEN_COUNT = 1;
    }

    interface Pinpad {
        //离线PIN输入次数
        int OFFLINE_PIN_INPUT_TIMES = 1;
        //联机PIN输入次数
        int ONLINE_PIN_INPUT_TIMES = 2;
        //密钥导入次数
        int KEY_LOAD_TIMES = 3;
        //当前密钥组个数
        int KEY_GROUP_NUMBER = 4;
        //非PIN输入次数
        int NON_PIN_INPUT_TIEMS = 5;
        //密码键盘状态
        int PINPAD_STATUS = 6;
    }

    interface TouchScreen {
        //触摸屏状态
        int TP_STATUS = 1;
    }

    /**
     * CLICK_COUNT is 3 here but 1 in PowerKey. Always qualify the name with its group so the wrong
     * value is not picked up.
     */
    interface LCD {
        //背光状态
        int STATUS = 1;
        //亮屏时长
        int SCREEN_ON_DURATION = 2;
        //点亮屏幕次数
        int CLICK_COUNT = 3;
    }

    /**
     * Front and back cameras have separate status IDs (1, 2) and usage counts (3, 4).
     */
    interface Camera {
        //前摄像头状态
        int FRONT_STATUS = 1;
        //后摄像头状态
        int BACK_STATUS = 2;
        //前摄像头使用次数
        int FRONT_OPEN_COUNT = 3;
        //后摄像头使用次数
        int BACK_OPEN_COUNT = 4;
    }

    /**
     * IDs in this group are not listed in numeric order and skip 6, 9 and 13. Look them up by
     * name; never rely on their place in this list or on a contiguous range.
     */
    interface SystemNative {
        //android release版本
        int ANDROID_VERSION = 8;
        //android sdk版本
        int SDK_VERSION = 7;
        //厂商名称
        int MANUFACTURER = 16;
        //型号名称
        int MODEL_NAME = 2;
        //产品名称
        int PRODUCT_NAME = 1;
        //系统版本
        int SYSTEM_VERSION = 12;
        //串号
        int SERIAL_NO = 17;
        //IMEI
        int IMEI = 18;
        //MEID
        int MEID = 19;
        //cpu型号
        int CPU_MODEL = 20;
        //eMMC厂商（flash）
        int EMMC_MANUFACTURER = 21;
        //eMMC型号（flash）
        int EMMC_MODEL = 22;
        //安全模块型号
        int SAFE_MODEL = 23;
        //安全补丁级别
        int SAFE_PATCH_VERSION = 24;
        //Linux内核版本
        int KERNEL_VERSION = 25;
        //系统剩余磁盘空间
        int ROM_AVAILABLE_SIZE = 27;
        //系统磁盘总空间
        int ROM_TOTAL_SIZE = 26;
        //剩余Memory空间
        int MEMORY_AVAILABLE_SIZE = 15;
        //Memory总空间
        int MEMORY_TOTAL_SIZE = 14;
        //TF卡剩余空间
        int TF_AVAILABLE_SIZE = 29;
        //TF卡总空间
        int TF_TOTAL_SIZE = 28;
        //SD剩余空间
        int SDCARD_AVAILABLE_SIZE = 5;
       //SD总空间
        int SDCARD_TOTAL_SIZE = 4;
        //SD状态
        int SDCARD_STATUS = 32;
        //TF状态
        int TF_SDCARD_STATUS = 33;
        //开机运行时长信息
        int UPTIME_INFO = 10;
        //基带版本
        int BASEBAND_VERSION = 11;
        //设备名称
        int DEVICE_NAME = 3;
        //eMMC寿命
        int EMMC_LIFE = 34;
        //CPU使用率
        int CPU_USAGE = 35;
        //设备ip
        int IP = 30;
        //BOOT版本
        int BOOT_VERSION = 31;
    }

    /**
     * Numbering in this group starts at 3, and values 1 and 2 have no constant here.
     */
    interface BATTERY {
        //电池电量
        int BATTERY_LEVEL = 3;
        //充放电状态
        int CHARGE_DISCHARGE_STATE = 4;
        //高温保护状态
        int TEMP_LITHIUM_STATE = 5;
        //过压/过流保护状态
        int VOL_LITHIUM_STATE = 6;
        //电池保护状态
        int BU_VOL_LITHIUM_STATE = 7;
        //电量变化耗时
        int CHANGE_DURATION = 8;
        //能耗
        int POWER_USAGE = 9;
        //充电次数
        int CHARFE_COUNT = 10;
    }

    /**
     * Numbering starts at 3, as in IC_CARD, and values 1 and 2 have no constant here.
     */
    interface RFCard {
        //一类PICC寻卡激活成功累计次数
        int ACTIVE_SUCC_TIMES = 3;
        //一类PICC寻卡激活失败累计次数
        int ACTIVE_FAIL_TIMES = 4;
        //一类PICC卡APDU命令失败累计次数
        int APDU_FAIL_TIMES = 5;
        //射频卡模块状态
        int RF_MODULE_STATUS = 6;
        //芯片型号
        int CHIP_MODEL = 7;
    }

    /**
     * Numbering starts at 3. The module status IDs run from 6 to 11, in the order IC1, IC2, SAM1
     * to SAM4.
     */
    interface IC_CARD {
        //上电成功累计次数
        int POWER_UP_SUCC_TIMES = 3;
        //上电失败累计次数
        int POWER_UP_FAIL_TIMES = 4;
        //APDU命令失败累计次数
        int APDU_FAIL_TIMES = 5;
        //IC1卡模块状态
        int IC1_MODULE_STATUS = 6;
        //IC2卡模块状态
        int IC2_MODULE_STATUS = 7;
        //SAM1卡模块状态
        int SAM1_MODULE_STATUS = 8;
        //SAM2卡模块状态
        int SAM2_MODULE_STATUS = 9;
        //SAM3卡模块状态
        int SAM3_MODULE_STATUS = 10;
        //SAM4卡模块状态
        int SAM4_MODULE_STATUS = 11;
        //IC卡插入次数累计
        int INSERTION_TIMES = 12;
    }

    /**
     * Value 8 is not defined in this group. TOTAL_SWIPE_TIMES (1) is a separate counter from the
     * per-track success and failure counts.
     */
    interface MagCard {
        //磁条卡刷卡总次数
        int TOTAL_SWIPE_TIMES = 1;
        //Track1磁道数据解析成功累计次数
        int TRACK1_SUCC_TIMES = 2;
        //Track1磁道数据解析失败累计次数
        int TRACK1_FAIL_TIMES = 3;
        //Track2磁道数据解析成功累计次数
        int TRACK2_SUCC_TIMES = 4;
        //Track2磁道数据解析失败累计次数
        int TRACK2_FAIL_TIMES = 5;
        //Track3磁道数据解析成功累计次数
        int TRACK3_SUCC_TIMES = 6;
        //Track3磁道数据解析失败累计次数
        int TRACK3_FAIL_TIMES = 7;
        //磁条卡读卡模块的状态
        int MAG_MODULE_STATUS = 9;
    }

    /**
     * From 19 upward, the declaration order here differs from numeric order. For example,
     * BATTERY_SOH (19) comes after BATTERY_CYCLE (20), while 1 to 26 are all taken.
     */
    interface TerminalInformation {
        //硬件SN
        int HARDWARD_SN = 1;
        //硬件序列号
        int HARDWARD_SERIAL = 2;
        //ROM 版本
        int ROM_VERSION = 3;
        //构建版本
        int BUILD_BUMBER = 4;
        //支付组件版本
        int PAY_COMPONENT_VERSION = 5;
        //安全固件版本
        int SECURITY_FIRMWARE_VERSION = 6;
        //设备厂家
        int EQUIPMENT_MANUFACTURER = 7;
        //系统平台版本
        int PLATFORM_NAME = 8;
        //终端PSAM ID
        int PSAM_ID = 9;
        //CSN
        int CSN = 10;
        //硬件版本
        int HARDWARE_VERSION = 11;
        //系统模式
        int SYSTEM_MODE = 12;
        //处理器信息
        int PROCESSOR_INFO = 13;
        //TUSN(终端可更新序列号)
        int TUSN = 14;
        //REGION ID
        int REGION_ID = 15;
        //PN
        int PN = 16;
        //CPUID
        int CPUID = 17;
        //电池认证状态
        int BATTERY_AUTH_STATUS = 18;
        //电池循环次数
        int BATTERY_CYCLE = 20;
        //电池健康度
        int BATTERY_SOH = 19;
        //电池疲劳度
        int BATTERY_FATIGUE = 25;
        //电池容量
        int BATTERY_CAPACITY = 26;
        //电池保护
        int BATTERY_PROTECT = 24;
        //电池电芯
        int BATTERY_CELL = 23;
        //电池型号
        int BATTERY_PN = 22;
        //PTS认证证书版本
        int PTS_CERT_VER = 21;
    }

    interface Detection {
        //主板温度
        int BOARD_TEMPERATURE = 1;
    }

    /**
     * SEC_ATTACK_DETECT is declared first but has the higher value. Values 2 to 6 have no constant
     * here.
     */
    interface Algorithm {
        //安全攻击检测
        int SEC_ATTACK_DETECT = 7;
        //清除警告计数次数
        int CLEAR_WARNING_TIMES = 1;
    }

}
