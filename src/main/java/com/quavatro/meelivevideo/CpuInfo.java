/*
 * Reads /proc/cpuinfo once per process, line by line, and stores the processor name and its first
 * word, core count, BogoMIPS, architecture number, a feature bit mask and the hardware name. The
 * private constructor does all the parsing. getInstance creates the single instance lazily under a
 * class lock, and every getter afterwards only reads stored fields. If the file cannot be read,
 * the fields keep their defaults, so numbers and flags read as zero or false and strings as null.
 */
package com.quavatro.meelivevideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * 解析 /proc/cpuinfo 获取设备CPU信息。
 * mCPUFamily: cpu指令集类型。 0:other 1:arm 2:x86
 * mArch: arm cpu内核指令集架构，如 6、7、8。
 */
public class CpuInfo {
    public static final int X86 = 2;
    public static final int ARM = 1;

    /**
     * Each feature is a distinct power of two, so setFeatures can OR them into mFeatures and each
     * isSupport method tests one bit; the values do not follow the declaration order.
     */
    private static final int SWP = 1;
    private static final int HALF = 2;
    private static final int THUMB = 4;
    private static final int FASTMULT = 8;
    private static final int VFP = 16;
    private static final int EDSP = 32;
    private static final int JAVA = 1024;
    private static final int VFPV3 = 64;
    private static final int VFPV3D32 = 256;
    private static final int VFPV3D16 = 128;
    private static final int NEON = 512;

    /**
     * Architecture numbers are compared with >=, so a higher number also passes every lower check.
     */
    private static final int ARM_V6 = 6;
    private static final int ARM_V7 = 7;
    private static final int ARM_V8 = 8;

    private int mCPUFamily;
    private String mProcessorShort;
    private String mProcessor = null; // 处理器
    private int mProcessorNumber = 0;
    private String mBogoMIPS;
    private int mArch = 0; // ARM内核指令集架构
    private int mFeatures = 0; // cpu特征
    private String mHardware = null;
    private static CpuInfo mInstance; // 实例
    private boolean mFakeArmV7 = false; // 是否fake arm v7

    /**
     * An IOException is printed and ends parsing, keeping whatever fields were set before the
     * failure.
     */
    private CpuInfo() {
        File cpuinfo = new File("/proc/cpuinfo");
        FileInputStream is = null;
        InputStreamReader ir = null;
        BufferedReader br = null;
        try {
            is = new FileInputStream(cpuinfo);
            ir = new InputStreamReader(is);
            br = new BufferedReader(ir);
            String nameProcessor = "Processor";
            String nameModel = "model name";
            String namePprocessors = "processor";
            String nameBogoMips = "BogoMIPS";
            String nameFeatures = "Features";
            String nameCPUArch = "CPU architecture";
            String nameCPUArch1 = "CPU architecture";
            String nameHardware = "Hardware";

            // find() matches anywhere in a line and is case-sensitive, so 'Processor' and
            // 'processor' are separate keys: the first gives a name, the second a per-core entry
            // such as 'processor : 3'.
            Pattern pProcessor = Pattern.compile(nameProcessor + "\\s*:\\s*(.*)");
            Pattern pProcessor1 = Pattern.compile(nameModel + "\\s*:\\s*(.*)");
            Pattern pprocessors = Pattern.compile(namePprocessors + "\\s*:\\s*\\d*");
            Pattern pBogoMIPS = Pattern.compile(nameBogoMips + "\\s*:\\s*(.*)");
            Pattern pFeatures = Pattern.compile(nameFeatures + "\\s*:\\s*(.*)");
            // Both architecture patterns use the same key. This one needs a digit right after the
            // colon, so 'CPU architecture: 7' stops here, while 'CPU architecture: AArch64' fails
            // and reaches pCPUArch1.
            Pattern pCPUArch = Pattern.compile(nameCPUArch + "\\s*:\\s*(\\d)");
            Pattern pCPUArch1 = Pattern.compile(nameCPUArch1 + "\\s*:\\s*(.*)");
            Pattern pHardware = Pattern.compile(nameHardware + "\\s*:\\s*(.*)");
            String str = "";
            // Tests run in a fixed order and each hit ends with continue, so a line sets at most
            // one field. When a key repeats across cores, later lines overwrite the name,
            // BogoMIPS, architecture and hardware, while feature bits accumulate.
            while ((str = br.readLine()) != null) {
                // 处理器 such as 'ARMv6', 'ARMv7'
                Matcher mProcessor = pProcessor.matcher(str);
                if (mProcessor.find()) {
                    this.mProcessor = mProcessor.group(1);
                    setFamily(this.mProcessor);
                    continue;
                }
                mProcessor = pProcessor1.matcher(str);
                if (mProcessor.find()) {
                    this.mProcessor = mProcessor.group(1);
                    setFamily(this.mProcessor);
                    continue;
                }
                // cpu核心数目
                if (pprocessors.matcher(str).find()) {
                    mProcessorNumber++;
                    continue;
                }
                // bogoMIPS such as '5570.56'
                mProcessor = pBogoMIPS.matcher(str);
                if (mProcessor.find()) {
                    this.mBogoMIPS = (mProcessor.group(1));
                    continue;
                }
                // cpu特征 such as 'swp'/'half'/'neon'
                mProcessor = pFeatures.matcher(str);
                if (mProcessor.find()) {
                    str = mProcessor.group(1);
                    setFeatures(str);
                    continue;
                }
                // cpu指令集架构 such as '7'
                mProcessor = pCPUArch.matcher(str);
                if (mProcessor.find()) {
                    str = mProcessor.group(1);
                    try {
                        this.mArch = Integer.valueOf(str);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                    continue;
                }
                // cpu指令集架构 such as 'AArch64'
                mProcessor = pCPUArch1.matcher(str);
                if (mProcessor.find()) {
                    str = mProcessor.group(1);
                    try {
                        // Only the literal AArch64, in any case, is mapped, and it maps to 8; any
                        // other text leaves mArch unchanged.
                        if (str.equalsIgnoreCase("AArch64")) {
                            this.mArch = ARM_V8;
                        }
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();

                    }
                    continue;
                }

                // 获取芯片(SOC)型号 such as 'jz4750r'
                mProcessor = pHardware.matcher(str);
                if (mProcessor.find()) {
                    this.mHardware = mProcessor.group(1);
                }
            } // while()
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Streams are closed from the outermost wrapper inward; an IOException from one close
            // skips the closes after it.
            try {
                if (br != null) {
                    br.close();
                }
                if (ir != null) {
                    ir.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取单例
     * 
     * @return 实例
     */
    public synchronized static CpuInfo getInstance() {
        // The class lock makes the null check and construction one step, so concurrent first calls
        // still parse the file only once.
        if (mInstance == null) {
            mInstance = new CpuInfo();
        }
        return mInstance;
    }

    /**
     * cpu指令集类型 0:other 1:arm 2:x86
     * 
     * @return 标准
     */
    public int getFamily() {
        return mCPUFamily;
    }

    /**
     * 获取已安装的CPU数
     * 
     * @return CPU数目
     */
    public int getProcessorNumber() {
        return mProcessorNumber;
    }

    public int getArch() {
        return mArch;
    }

    public String getBogoMIPS() {
        return mBogoMIPS;
    }

    /**
     * 是否支持ARMv6
     * 
     * @return 是否支持
     */
    public boolean isARMv6() {
        return (mCPUFamily == ARM) && (mArch >= ARM_V6);
    }

    /**
     * 是否支持ARMv7
     */
    public boolean isARMv7() {
        return (mCPUFamily == ARM) && (mArch >= ARM_V7);
    }

    /**
     * Unlike the two checks above, this one does not test mCPUFamily, so mArch 8 from an AArch64
     * line is enough.
     */
    public boolean isARMv8() {
        return (mArch >= ARM_V8);
    }

    /**
     * 是否支持NEON指令集
     * 
     * @return 是否支持
     */
    public boolean isSupportNEON() {
        return (mFeatures & NEON) != 0;
    }

    /**
     * 是否支持VFP_V3指令集
     * 
     * @return 是否支持
     */
    public boolean isSupportVFPV3() {
        return (mFeatures & VFPV3) != 0;
    }

    /**
     * 获取SOC型号信息
     * 
     * @return 信息
     */
    public String getHardware() {
        return mHardware;
    }

    /***
     * 
     * 功能描述:获取到cpu的信息
     *
     * @return [处理器简称_特征位_hardware信息]
     */
    public String getInfomation() {
        // Example: short name 'ARMv7', features swp, half, thumb, fastmult, vfp, edsp and neon
        // (1+2+4+8+16+32+512 = 575) and no Hardware line give 'ARMv7_575_'.
        StringBuilder strBuf = new StringBuilder();
        strBuf.append(notNullString(this.mProcessorShort));
        strBuf.append("_");
        strBuf.append(notNullString(String.valueOf(this.mFeatures)));
        strBuf.append("_");
        strBuf.append(notNullString(this.mHardware));
        return strBuf.toString();
    }

    /***
     * 
     * 功能描述:str为null转为""
     */
    private String notNullString(String str) {

        if (null == str) {
            return "";
        }

        return str;
    }

    /***
     * 功能描述:设置cpu类型
     */
    private void setFamily(String pFamily) {
        // Keeps the text before the first space as the short name. For example, 'ARMv7 Processor
        // rev 1 (v7l)' gives 'ARMv7' and, since it contains 'ARM', family ARM. A name with no
        // space after its first character is kept whole.
        if (pFamily != null) {
            int end = pFamily.indexOf(" ");
            if (end > 0) {
                mProcessorShort = pFamily.substring(0, end);
            } else {
                mProcessorShort = pFamily;
            }
        }

        if (pFamily.contains("ARM")) {
            mCPUFamily = ARM;
        }

    }

    /***
     * 功能描述:设置cpu特征
     */
    private void setFeatures(String pFeatures) {
        // Uses substring tests, so one token can set several bits: 'vfpv3d16' sets VFP, VFPV3 and
        // VFPV3D16, and 'vfpv4' sets VFP. Bits are only ever added, so repeated Features lines
        // combine.
        if (pFeatures.contains("swp")) {
            mFeatures |= SWP;
        }
        if (pFeatures.contains("half")) {
            mFeatures |= HALF;
        }
        if (pFeatures.contains("thumb")) {
            mFeatures |= THUMB;
        }
        if (pFeatures.contains("fastmult")) {
            mFeatures |= FASTMULT;
        }
        if (pFeatures.contains("vfp")) {
            mFeatures |= VFP;
        }
        if (pFeatures.contains("edsp")) {
            mFeatures |= EDSP;
        }
        if (pFeatures.contains("vfpv3")) {
            mFeatures |= VFPV3;
        }
        if (pFeatures.contains("vfpv3d16")) {
            mFeatures |= VFPV3D16;
        }
        if (pFeatures.contains("vfpv3d32")) {
            mFeatures |= VFPV3D32;
        }
        if (pFeatures.contains("neon")) {
            mFeatures |= NEON;
        }
        if (pFeatures.contains("java")) {
            mFeatures |= JAVA;
        }
    }
}
