/*
 * String constants naming pinpad data items. The interface has no methods, and its fields are
 * implicitly public static final, so callers write PinpadData.NAME.
 */
package com.brirara.apiservice.aidl.pinpad;

/**
 * 密码键盘数据list
 * Pinpad data list
 *
 */
@SuppressWarnings("unused")
public interface PinpadData {
    /**
     * The values are case-sensitive and follow no single style: some are camelCase, some
     * PascalCase and some snake_case. The constant name is therefore no guide to the exact text;
     * for example, KEY_CHECK_VALUES holds "KCVs". Use the constants instead of retyping the
     * strings.
     */
    String VERIFY_DATA = "VerifyData";
    String KEY_NUM = "KeyNum";
    String HITS_NUM = "hits_num";
    String SUPERIOR_KEY_HANDLE = "SuperiorKeyHandle";
    String GENERATE_MODE = "generateMode";
    String TIMEOUT = "timeout";
    String VALIDATION_DATA = "ValidationData";
    String KEY_CHECK_VALUES = "KCVs";
    String RKI_MSG = "RkiMsg";
    /**
     * KEY_HANDLES differs from KEY_HANDLE further down only by a trailing "s", and the two are
     * separate entries. The same holds for KEY_INFOS and KEY_INFO.
     */
    String KEY_HANDLES = "KeyHandles";
    String PIN_ENTRY_WAY = "PinEntryWay";
    String BLOCK_FORMAT = "blockFormat";
    /**
     * This constant is named in mixed case, unlike the rest. Renaming it would break every
     * reference to PinpadData.Certificate, even though the value would stay the same.
     */
    String Certificate = "Certificate";
    String CARD_NO = "cardNo";
    String ENABLE_KEY_TONE = "EnableKeyTone";
    String MISC = "misc";
    String MODE = "Mode";
    String USER_VER = "UserVer";
    String BETWEEN_PINKEY_TIMEOUT = "betweenPinKeyTimeout";
    String HW_TYPE = "HwType";
    String KEY_INFOS = "KeyInfos";
    String IV = "IV";
    String CHECK_VALUE = "checkValue";
    String EXISTENT_KAPS_NUM = "ExistentKapsNum";
    String MAX_SYMMETRIC_KEYS_NUM = "MaxSymmetricKeysNum";
    String PIN_ENTRY_WORK_MODE = "pinEntryWorkMode";
    String DST_KEY_HANDLE = "dstKeyHandle";
    String CIPHER_DATA = "CipherData";
    /**
     * TIME_OUT_IN_SEC ("TimeoutInSec"), TIMEOUT ("timeout") and BETWEEN_PINKEY_TIMEOUT are three
     * distinct strings, so a lookup under one never matches another.
     */
    String TIME_OUT_IN_SEC = "TimeoutInSec";
    String SCHEME = "scheme";
    String RSA_MATERIAL = "rsaMaterial";
    String PUBLIC_KEY = "publicKey";
    String BOOT_VER = "BootVer";
    String STORED_SYMMETRIC_KEY_NUM = "StoredSymmetricKeysNum";
    String MESSAGE = "Message";
    String ECC_GENERATE_PARAM = "eccGenerateParam";
    String KEY_SIZE = "keySize";
    String RESPONSE_TIME_MS = "response_time_ms";
    String VENDOR_SN = "VendorSn";
    String KEY_INFO = "KeyInfo";
    String ENC_KEY = "encKey";
    String DEV_NAME = "DevName";
    String DOES_ENTER_KEY_CLEAR_DISPLAY = "DoesEnterKeyClearDisplay";
    String STORED_ASYMMETRIC_KEY_NUM = "StoredAsymmetricKeysNum";
    String FORMAT = "Format";
    String PADDING_MODE = "paddingMode";
    String MAX_KEEP_ACTIVE_MS = "max_keep_active_ms";
    String MAX_KAPS_NUM = "MaxKapsNum";
    String CTRL_VER = "CtrlVer";
    String CIPHER_DATA_HASH_ALG = "CipherDataHashAlg";
    String SRC_KEY_HANDLE = "srcKeyHandle";
    String T_1ST_DOWN_MS = "t_1st_down_ms";
    String CERTIFICATE_ISSUER = "CertificateIssuer";
    String T_DOWN_MS = "t_down_ms";
    String CERTIFICATE_SUBJECT_PUBLIC_KEY_INFO = "CertificateSubjectPublicKeyInfo";
    String KEY_HANDLE = "KeyHandle";
    String REACTION_MODE = "reactionMode";
    String RESULT = "Result";
    String HW_VER = "HwVer";
    /**
     * Still defined with the same value, but each reference compiles with a deprecation warning.
     */
    @Deprecated
    String IS_ONLINE = "isOnline";
    String DEV_DESC = "DevDesc";
    String CERTIFICATE_START_DATE = "CertificateStartDate";
    String OAEP_LABEL = "OAEPLabel";
    String MAX_ASYMMETRIC_KEYS_NUM = "MaxAsymmetricKeysNum";
    String SIGN_MGF_HASH_ALG = "SignMgfHashAlg";
    String SOFT_KEY_LAYOUT = "SoftKeyLayout";
    String PIN_TRIGGER_MODE = "pin_trigger_mode";
    String EXPONENT = "Exponent";
    String HASH_ALGORITHM = "HashAlgorithm";
    String T_2ND_DOWN_MS = "t_2nd_down_ms";
    String CERTIFICATE_END_DATE = "CertificateEndDate";
    String CIPHER_MGF_HASH_ALG = "CipherMgfHashAlg";
    String CERTIFICATE_SUBJECT = "CertificateSubject";
    String SIGN_DATA = "SignData";
    String SIGN_DATA_HASH_ALG = "SignDataHashAlg";
    String SIGN_ALG = "SignAlg";
    String PIN_BLOCK_FORMAT = "pinBlockFormat";
    String CAN_SUPPORT_FIXED_KEY_SYS = "CanSupportFixedKeyKeySys";
    String CAN_SUPPORT_DUKPT_KEY_SYS = "CanSupportDukptKeySys";
    String ASN1DER_X690_CERT = "ASN1DERX690Cert";
    String MAC_WORK_RESULT_TYPE = "macWorkResultType";
    String MAC_KEY_TYPE = "macKeyType";
    String MIN_REPORT_MOVE_MS = "min_report_move_ms";
    String T_LONG_DOWN_MS = "t_long_down_ms";
    String CAN_SUPPORT_MKSK_KEY_SYS = "CanSupportMkSkKeySys";
    /**
     * KEY_CFGS holds "KeyCfgs" and KEY_CFG holds "keyCfg". They differ in both the trailing "s"
     * and the case of the first letter, so a case-insensitive or plural-stripping comparison would
     * merge distinct entries.
     */
    String KEY_CFGS = "KeyCfgs";
    String T_MODE = "t_mode";
    String KEY_CFG = "keyCfg";
    String CERTIFICATE_SN = "CertificateSN";
    String MAC_ALGORITHM = "macAlgorithm";
    String ENC_KEY_FMT = "encKeyFmt";
    String PRE_INSTALLED_SW_VER = "PreInstalledSwVer";
    String USER_DATA = "UserData";
    String SALT_LEN = "SaltLen";
    String PAN_BLOCK = "panBlock";
    String MAC_USE_ROUTE_ENC = "macUseRouteEnc";
    String PIN_LIMIT = "pinLimit";
    String T_UP_MS = "t_up_ms";
    String CIPHER_ALG = "CipherAlg";
    String PIN_ENC_MODE = "pinEncMode";
    String SIMPLE_X509_CERT = "SimpleX509Cert";
    String EXPORT_MODE = "exportMode";
    String KAP_ID = "KapId";
    String SERIAL_NUM = "SerialNum";
}
