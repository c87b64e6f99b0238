package com.fenlezo.android.tuan800.ui;

enum UserCenterActivity$GoType {
    LOGIN(2),
    MY_FAVORITE(1),
    MY_INTEGRAL(11),
    MY_KUDO(4),
    MY_LOTTERY(12),
    MY_SHOP_DEAL(6);
    private int code;

    UserCenterActivity$GoType(int c) {
        code = c;
    }

    /**
     * 返回 code.
     *
     * @return code
     */
    public int getCode() {
        return code;
    }
}
