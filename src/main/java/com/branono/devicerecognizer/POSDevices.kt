/*
 * Identifies the point-of-sale terminal the app runs on by reading the platform's
 * Build.MANUFACTURER and Build.MODEL strings, uppercasing them with the default locale and
 * comparing them for exact equality against the uppercase constants below. Every check is a
 * stateless read, so the functions can be called in any order and any number of times. Some checks
 * test the manufacturer alone, some test the model alone, and most test both. The broad checks,
 * such as isSunmi, isPax, isLePhone and isImin, return true for every device that the narrower
 * checks of that group accept.
 */
package com.branono.devicerecognizer

import android.os.Build
import java.util.Locale

object POSDevices {
    // Sunmi
    private const val SUNMI = "SUNMI"
    private const val SUNMI_S2 = "S2"
    private const val SUNMI_V2 = "V2"
    private const val SUNMI_V2_PRO = "V2_PRO"
    private const val SUNMI_T2 = "T2"
    private const val SUNMI_T1G = "T1-G"
    private const val SUNMI_T1HOST = "T1HOST"
    private const val SUNMI_T2S = "T2S"
    private const val SUNMI_V1B18 = "V1-B18"
    private const val SUNMI_V1SG = "V1S-G"
    /**
     * Unlike the other Sunmi models, this value includes the manufacturer name and a space, so
     * Build.MODEL must read exactly "SUNMI T1MINI" after uppercasing for isSunmiT1Mini to match
     * it.
     */
    private const val SUNMI_T1_MINI = "SUNMI T1MINI"
    /**
     * Matching is exact equality, so a V2S reporting any other suffix matches none of these three
     * constants and isSunmiV2Pocket returns false for it.
     */
    private const val SUNMI_V2S = "V2SNC_EEA"
    private const val SUNMI_V2S_GL = "V2S_GL"
    private const val SUNMI_V2S_STGL = "V2S_STGL"
    private const val SUNMI_T1_MINIG = "T1MINI-G"
    private const val SUNMI_D1G = "D1-G"
    private const val SUNMI_D2_MINI = "D2MINI"
    private const val SUNMI_T2LITE = "T2LITE"
    private const val SUNMI_T2S_LITE = "T2S_LITE"
    private const val SUNMI_T2_MINI_S = "T2MINI_S"
    private const val SUNMI_T2_MINI = "T2MINI"

    // Imin
    private const val IMIN = "IMIN"
    private const val IMIND1PRO = "D1-PRO"
    private const val IMINM2PRO = "M2-PRO"
    /**
     * Three groups share the manufacturer string "ROCKCHIP" (this one, OxhooNewManufacturer and
     * SolralioManufacturer), so isImin, isOxhooR15 and isSolralio are told apart only by model.
     */
    private const val ROCKCHIP = "ROCKCHIP"
    /**
     * These short model codes only identify a device when paired with a manufacturer; isImin pairs
     * "D3" with both EVNOTIA and ROCKCHIP.
     */
    private const val ROCKCHIP_D1 = "D1"
    private const val EVNOTIA = "EVNOTIA"
    private const val EVNOTIA_D4 = "D4"
    private const val EVNOTIA_D3 = "D3"

    // NexGo / PAX
    private const val N86 = "N86"
    private const val SPRD = "SPRD"
    private const val PAX = "PAX"

    // NCR POS
    private const val NCR_POS_PX10 = "NCR7746"

    // Paxsz
    private const val LEPHONE = "LEPHONE"
    private const val E500 = "E500"
    private const val E600 = "E600"
    private const val E700 = "E700"
    private const val E800 = "E800"
    private const val A920 = "A920"
    private const val A920PRO = "A920PRO"
    private const val A930 = "A930"
    private const val A50 = "A50"
    private const val A77 = "A77"

    //Ingenico Axium
    private const val GallaVio = "LANDI"
    private const val GallaVio_DX8000 = "DX8000"

    //Oxhoo
    private const val OxhooNewManufacturer = "ROCKCHIP"
    private const val OxhooNewModel = "RK3288"

    //Ciontek
    private const val CIONTEK = "CIONTEK"
    private const val CIONTEK_CS20 = "CS20"

    //Solralio
    private const val SolralioManufacturer = "ROCKCHIP"
    private const val SolralioModel = "WINTEC_WT32814"
    private const val SolralioModel2 = "ANYPOS80"

    fun isSolralio(): Boolean {
        // The infix and/or on Booleans evaluate both operands rather than short-circuiting, which
        // changes nothing here because each operand only reads Build fields. True only for
        // manufacturer ROCKCHIP with model WINTEC_WT32814 or ANYPOS80.
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SolralioManufacturer) and ((Build.MODEL.uppercase(Locale.getDefault()) == SolralioModel) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SolralioModel2))
    }

    /**
     * True only when the manufacturer is LANDI and the model is DX8000.
     */
    fun isAxiumDX8000(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == GallaVio) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == GallaVio_DX8000)
    }

    fun isCiontekCS20(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault()) == CIONTEK) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == CIONTEK_CS20)
    }

    /**
     * Shares the ROCKCHIP manufacturer with isImin and isSolralio, but the RK3288 model keeps the
     * three checks from overlapping.
     */
    fun isOxhooR15(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == OxhooNewManufacturer) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == OxhooNewModel)
    }

    /**
     * A NexGo terminal is recognised by manufacturer SPRD rather than a NexGo name, combined with
     * model N86.
     */
    fun isNexGoDevice(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SPRD) and (Build.MODEL.uppercase(Locale.getDefault()) == N86)
    }

    fun isPaxE700(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == PAX) and (Build.MODEL.uppercase(Locale.getDefault()) == E700)
    }

    fun isPaxE800(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == PAX) and (Build.MODEL.uppercase(Locale.getDefault()) == E800)
    }

    /**
     * Tests the manufacturer only, so it is also true on every device that isPaxA50 or isPaxA77
     * accepts.
     */
    fun isLePhone(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.getDefault()) == LEPHONE
    }

    /**
     * Tests the manufacturer only, so it is true on any PAX model, including every one accepted by
     * isPaxE, isPaxE600, isPaxE700 or isPaxE800.
     */
    fun isPax(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.getDefault()) == PAX
    }

    fun isPaxE600(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == PAX) and (Build.MODEL.uppercase(Locale.getDefault()) == E600)
    }

    /**
     * Covers E500 through E800 in one call, so it returns true whenever isPaxE600, isPaxE700 or
     * isPaxE800 does, and also for E500, which has no check of its own.
     */
    fun isPaxE(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == PAX) and (Build.MODEL.uppercase(Locale.getDefault()) == E500 || Build.MODEL.uppercase(
            Locale.getDefault()
        ) == E600
                || Build.MODEL.uppercase(Locale.getDefault()) == E700 || Build.MODEL.uppercase(
            Locale.getDefault()
        ) == E800)
    }

    /**
     * Tests the model only, with no manufacturer check, and accepts A920, A930, or A920PRO through
     * isPaxA920Pro.
     */
    fun isPaxA920(): Boolean {
        return Build.MODEL.uppercase(Locale.getDefault()) == A920 || Build.MODEL.uppercase(
            Locale.getDefault()
        ) == A930
                || isPaxA920Pro()
    }

    fun isPaxA920Pro(): Boolean {
        return Build.MODEL.uppercase(Locale.getDefault()) == A920PRO
    }

    /**
     * PAX A-series handhelds are matched here through the LEPHONE manufacturer rather than PAX.
     */
    fun isPaxA50(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == LEPHONE) and (Build.MODEL.uppercase(Locale.getDefault()) == A50)
    }

    fun isPaxA77(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == LEPHONE) and (Build.MODEL.uppercase(Locale.getDefault()) == A77)
    }

    /**
     * True on any device whose uppercased model equals NCR7746, whatever its manufacturer.
     */
    fun isNCRPos(): Boolean {
        return Build.MODEL.uppercase(Locale.getDefault()) == NCR_POS_PX10
    }

    /**
     * True if either the V1 or the V2 pocket check passes.
     */
    fun isSunmiPocket(): Boolean {
        return isSunmiV1Pocket() || isSunmiV2Pocket()
    }

    fun isSunmiV1Pocket(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_V1B18) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_V1SG))
    }

    /**
     * Accepts five model strings, all under manufacturer SUNMI: V2_PRO, V2, V2SNC_EEA, V2S_GL and
     * V2S_STGL.
     */
    fun isSunmiV2Pocket(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_V2_PRO) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_V2)
                or (Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_V2S) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_V2S_GL)
                or (Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_V2S_STGL))
    }

    fun isSunmiT1(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T1G) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T1HOST))
    }

    fun isSunmiT2(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T2) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T2S))
    }

    /**
     * True for ROCKCHIP D1, EVNOTIA D4, EVNOTIA D3, ROCKCHIP D3, IMIN D1-PRO and IMIN M2-PRO;
     * isIminD4, isIminD1PRO and isIminM2PRO each accept a subset of these, so they must be tested
     * before this broader check when the caller needs the exact model.
     */
    fun isImin(): Boolean {
        // Each clause pairs a manufacturer with a model. For example, manufacturer "evnotia" with
        // model "d4" uppercases to EVNOTIA and D4, so the second clause passes. The fourth clause
        // reuses the EVNOTIA_D3 constant with the ROCKCHIP manufacturer.
        return ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == ROCKCHIP) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == ROCKCHIP_D1))
                || ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == EVNOTIA) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == EVNOTIA_D4))
                || ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == EVNOTIA) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == EVNOTIA_D3))
                || ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == ROCKCHIP) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == EVNOTIA_D3))
                || ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == IMIN) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == IMIND1PRO))
                || ((Build.MANUFACTURER.uppercase(Locale.getDefault())
                == IMIN) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == IMINM2PRO))
    }

    fun isIminD4(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == EVNOTIA) and (Build.MODEL.uppercase(Locale.getDefault()) == EVNOTIA_D4)
    }

    fun isIminD1PRO(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == IMIN) and (Build.MODEL.uppercase(Locale.getDefault()) == IMIND1PRO)
    }

    fun isIminM2PRO(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == IMIN) and (Build.MODEL.uppercase(Locale.getDefault()) == IMINM2PRO)
    }

    fun isSunmiS2(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault()) == SUNMI) and (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_S2)
    }

    /**
     * Tests the manufacturer only, so it holds on every device that any other Sunmi check accepts.
     */
    fun isSunmi(): Boolean {
        return Build.MANUFACTURER.uppercase(Locale.getDefault()) == SUNMI
    }

    /**
     * Besides D1-G, this check also accepts the T2LITE and T2S_LITE models.
     */
    fun isSunmiD1(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_D1G) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T2LITE
                || Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T2S_LITE))

    }

    fun isSunmiD2Mini(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and (Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_D2_MINI)
    }

    fun isSunmiT2Mini(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T2_MINI_S) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T2_MINI))
    }

    /**
     * Accepts T2MINI and T2MINI_S as well as the two T1 Mini strings, so a device reporting either
     * T2 Mini model gets true from both this check and isSunmiT2Mini.
     */
    fun isSunmiT1Mini(): Boolean {
        return (Build.MANUFACTURER.uppercase(Locale.getDefault())
                == SUNMI) and ((Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T1_MINI) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T1_MINIG)
                or (Build.MODEL.uppercase(Locale.getDefault()) == SUNMI_T2_MINI_S) or (Build.MODEL.uppercase(
            Locale.getDefault()
        ) == SUNMI_T2_MINI))
    }
}
