package prirefen.rt6620;

/**
 * The chair's state as its last report gave it, and the layout of the report frame.
 * <p>
 * A report frame is 41 bytes. It comes as notifications of at most 20 bytes, so one frame may
 * span several notifications (BluetoothChatService puts them back together):
 * <pre>
 *  byte 0       0xAA, the header
 *  byte 1       38, the number of state bytes that follow
 *  bytes 2-39   the state, one unsigned byte per field in the order below
 *  byte 40      the check: the low byte of the sum of bytes 0 to 39
 * </pre>
 * State order: nChairRunState, nBackSubRunMode, nMaunalSubMode, nBuzzerMode, timeSecond (two
 * bytes, high byte first), bKeyWaistHeat, nCurKneadKnockSpeed, nKeyKneadWidth, nKeyBackLocate,
 * nKeySeatVibrateStrength, airBagStrength, airBagPart, airbagAuto, airBagFunPartHandShoulder,
 * airBagFunPartBackWaist, airBagFunPartSeat, airBagFunPartLeg, airbagHand, airbagNeck,
 * bValveFlag, bRollerEnable, nRollerPWM, zeroLocate, bShoulderAdjust, bHasNoLegExtend, bIs3D,
 * bIsNewProc, n3DSkillMode, n3DModeStrength, WalkMotorPosition, bodyDetect, bDetectResult,
 * nFinalWalkMotorLocate, nCurLegPadMotorState, nCurBackPadMotorState, bMP3_AD_Enable,
 * nAvrADResult.
 * <p>
 * A command to the chair is 3 bytes: 0x83, the message id, and the low byte of their sum.
 */
public class BluetoothTransfer {

    static final int HEADER = 0xAA;
    static final int STATE_BYTES = 38;
    static final int FRAME_SIZE = STATE_BYTES + 3;

    /** Address of the chair last connected; "" once the activity is destroyed. */
    public static String connectedAddr;

    public int nChairRunState;
    public int nBackSubRunMode;
    public int nMaunalSubMode;
    public int nBuzzerMode;
    /** Seconds left of the running program. */
    public int timeSecond;
    public int bKeyWaistHeat;
    public int nCurKneadKnockSpeed;
    public int nKeyKneadWidth;
    public int nKeyBackLocate;
    public int nKeySeatVibrateStrength;
    public int airBagStrength;
    public int airBagPart;
    public int airbagAuto;
    public int airBagFunPartHandShoulder;
    public int airBagFunPartBackWaist;
    public int airBagFunPartSeat;
    public int airBagFunPartLeg;
    public int airbagHand;
    public int airbagNeck;
    public int bValveFlag;
    public int bRollerEnable;
    public int nRollerPWM;
    public int zeroLocate;
    public int bShoulderAdjust;
    public int bHasNoLegExtend;
    public int bIs3D;
    public int bIsNewProc;
    public int n3DSkillMode;
    public int n3DModeStrength;
    public int WalkMotorPosition;
    public int bodyDetect;
    public int bDetectResult;
    public int nFinalWalkMotorLocate;
    public int nCurLegPadMotorState;
    public int nCurBackPadMotorState;
    public int bMP3_AD_Enable;
    public int nAvrADResult;

    /** The frame this state came from, as hex text ("AA 26 ..."); empty before any report. */
    public String inString = "";

    /**
     * Reads the frame that starts at b[off]; null when no whole frame with a good check starts
     * there. b must hold at least FRAME_SIZE bytes from off.
     */
    static BluetoothTransfer parse(byte[] b, int off) {
        if ((b[off] & 0xFF) != HEADER || (b[off + 1] & 0xFF) != STATE_BYTES) {
            return null;
        }
        int sum = 0;
        StringBuilder hex = new StringBuilder();
        for (int i = off; i < off + FRAME_SIZE - 1; i++) {
            sum += b[i] & 0xFF;
            hex.append(String.format("%02X ", b[i] & 0xFF));
        }
        if ((sum & 0xFF) != (b[off + FRAME_SIZE - 1] & 0xFF)) {
            return null;
        }
        hex.append(String.format("%02X", b[off + FRAME_SIZE - 1] & 0xFF));

        BluetoothTransfer t = new BluetoothTransfer();
        int p = off + 2;
        t.nChairRunState = b[p++] & 0xFF;
        t.nBackSubRunMode = b[p++] & 0xFF;
        t.nMaunalSubMode = b[p++] & 0xFF;
        t.nBuzzerMode = b[p++] & 0xFF;
        t.timeSecond = (b[p++] & 0xFF) << 8;
        t.timeSecond |= b[p++] & 0xFF;
        t.bKeyWaistHeat = b[p++] & 0xFF;
        t.nCurKneadKnockSpeed = b[p++] & 0xFF;
        t.nKeyKneadWidth = b[p++] & 0xFF;
        t.nKeyBackLocate = b[p++] & 0xFF;
        t.nKeySeatVibrateStrength = b[p++] & 0xFF;
        t.airBagStrength = b[p++] & 0xFF;
        t.airBagPart = b[p++] & 0xFF;
        t.airbagAuto = b[p++] & 0xFF;
        t.airBagFunPartHandShoulder = b[p++] & 0xFF;
        t.airBagFunPartBackWaist = b[p++] & 0xFF;
        t.airBagFunPartSeat = b[p++] & 0xFF;
        t.airBagFunPartLeg = b[p++] & 0xFF;
        t.airbagHand = b[p++] & 0xFF;
        t.airbagNeck = b[p++] & 0xFF;
        t.bValveFlag = b[p++] & 0xFF;
        t.bRollerEnable = b[p++] & 0xFF;
        t.nRollerPWM = b[p++] & 0xFF;
        t.zeroLocate = b[p++] & 0xFF;
        t.bShoulderAdjust = b[p++] & 0xFF;
        t.bHasNoLegExtend = b[p++] & 0xFF;
        t.bIs3D = b[p++] & 0xFF;
        t.bIsNewProc = b[p++] & 0xFF;
        t.n3DSkillMode = b[p++] & 0xFF;
        t.n3DModeStrength = b[p++] & 0xFF;
        t.WalkMotorPosition = b[p++] & 0xFF;
        t.bodyDetect = b[p++] & 0xFF;
        t.bDetectResult = b[p++] & 0xFF;
        t.nFinalWalkMotorLocate = b[p++] & 0xFF;
        t.nCurLegPadMotorState = b[p++] & 0xFF;
        t.nCurBackPadMotorState = b[p++] & 0xFF;
        t.bMP3_AD_Enable = b[p++] & 0xFF;
        t.nAvrADResult = b[p] & 0xFF;
        t.inString = hex.toString();
        return t;
    }
}
