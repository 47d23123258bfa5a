package kr.co.belratix.smhplib.jni.util;

import android.util.Log;

/**
 * Class Name : ArrayUtil
 * Description : 배열을 처리하는 유틸리티
 */
public class ArrayUtil {
    private ArrayUtil() {
    }

    /**
     * Method Name : DumpArray.
     * Description : 배열의 데이터를 출력함.
     *
     * @param strPrompt 사용하지 않음
     * @param pData     출력할 대상 배열
     */
    public static final void DumpArray(String strPrompt, byte[] pData, int nOffset, int nLen) {
        /**
         * 한 줄에 30바이트씩 오프셋, Hex + Ascii 출력
         * 1. 오프셋 뒤 여백은 2스페이스, Hex와 Ascii 사이 여백은 4스페이스
         * 2. 1바이트당 Hex 2자리, 2바이트마다 1스페이스 추가
         * 3. 범위를 벗어난 바이트는 Hex 자리에 2스페이스
         * 4. Ascii인쇄가 가능한 문자는 그대로, 불가능한 문자는 '.'으로 대체
         * 5. 범위를 벗어난 바이트는 Ascii 자리에 1스페이스
         */

        if ((pData == null) || (nLen - nOffset <= 0)) {
            // Nothing is logged, not even the separator lines, when pData is null or nLen is not
            // above nOffset.
            return;
        }

        int i, j, nEndPos;
        // nLen is an end index, not a count: bytes nOffset through nLen - 1 are dumped, so nOffset
        // 10 and nLen 40 give one 30-byte line. nLen must not exceed pData.length.
        int nReadPos = nOffset;

        String strHex = new String();
        String strChar = new String();
        String strHeader;
        /** 0x20~0x7E까지의 범위는 출력가능 캐릭터들임 */
        char ch;

        Log.i("SMHP", "==================================================================================\n");

        while (nReadPos < nLen) {
            /** 한 줄에 출력할 마지막 위치 */
            nEndPos = nReadPos + 30;

            /** Hex 출력 */
            for (i = nReadPos; i < nEndPos; i++) {
                if (i < nLen) {
                    ch = (char) (0xFF & pData[i]);
                    strHeader = Integer.toHexString(ch);
                    if (strHeader.length() < 2)
                        strHeader = "0" + strHeader;
                } else {
                    // Every line gets 60 hex characters plus 15 spaces, so a padded last line
                    // keeps the ASCII column aligned.
                    strHeader = "  ";
                }

                strHex += strHeader;

                // The space follows odd absolute indices, so with an odd nOffset the first byte
                // stands alone before the pairs start.
                if (i % 2 != 0) {
                    strHex += " ";
                }
            }

            /** Hex + Ascii 사이 여분 공백 */
            strHex += "    ";

            /** Ascii 출력 */
            for (j = nReadPos; j < nEndPos; j++) {
                if (j < nLen) {
                    ch = (char) pData[j];

                    if ((ch >= (char) 0x20) && (ch <= (char) 0x7E) && (pData[j] < 127)) {
                        strChar += (char) pData[j];
                    } else {
                        strChar += ".";
                    }
                } else {
                    strChar += " ";
                }
            }

            // The offset is absolute and printed in decimal with six digits, so the line starting
            // at byte 30 shows "000030".
            strHeader = String.format("%06d", nReadPos);
            strHeader += "  ";

            strHeader += strHex;
            strHeader += strChar;

            Log.i("SMHP", strHeader);

            strHex = "";
            strChar = "";

            nReadPos += 30;
        }

        Log.i("SMHP", "==================================================================================\n");
    }
}
