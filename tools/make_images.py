#!/usr/bin/env python3
"""Writes the plain placeholder images and data that the app ships: one solid shape each.

Run from the project's root: python3 tools/make_images.py
(needs Debian's aapt to compile the plug-in's nine-patch backgrounds)
"""
import json
import os
import struct
import subprocess
import tempfile
import zlib

PLUGIN = "src/main/resources/com/calmeto/android/plugin/"


def png(width, height, rgb, rows=None):
    """A solid-colour RGB PNG of the given size, as bytes; rows (lists of RGBA pixels) make an RGBA PNG instead."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    if rows is None:
        raw, kind = (b"\0" + bytes(rgb) * width) * height, 2
    else:
        raw, kind = b"".join(b"\0" + b"".join(bytes(p) for p in row) for row in rows), 6
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, kind, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw))
            + chunk(b"IEND", b""))


def nine_patch(width, height, rgb):
    """A solid nine-patch of the given content size, compiled by aapt (so it carries its chunk)."""
    black, clear, fill = (0, 0, 0, 255), (0, 0, 0, 0), tuple(rgb) + (255,)
    def mark(i, n):  # the border marks the middle as stretchable
        return black if 0 < i < n + 1 and n // 3 < i <= n - n // 3 else clear
    rows = [[mark(x, width) for x in range(width + 2)]]
    rows += [[mark(y, height)] + [fill] * width + [clear] for y in range(1, height + 1)]
    rows += [[clear] * (width + 2)]
    with tempfile.TemporaryDirectory() as tmp:
        write(tmp + "/x.9.png", png(width + 2, height + 2, None, rows))
        subprocess.run(["aapt", "singleCrunch", "-i", tmp + "/x.9.png", "-o", tmp + "/x.png"], check=True)
        with open(tmp + "/x.png", "rb") as f:
            return f.read()


def write(path, data):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)


# the plug-in's image pack, by block number; blocks the code does not use are small grey squares
BANK_ICONS = [(0x00, 0x80, 0x60), (0x1e, 0x50, 0xa0), (0xb0, 0x10, 0x20), (0x20, 0x40, 0x90),
              (0xc0, 0x20, 0x30), (0x60, 0x20, 0x80), (0xe0, 0x30, 0x30)]  # ABC BCM BOC CCB CMB EVERBRIGHT ICBC
IMAGES = {i: png(32 + i, 32 + i, rgb) for i, rgb in enumerate(BANK_ICONS)}
IMAGES[37] = png(16, 24, (0x60, 0x60, 0x60))  # arrow of a closed group
IMAGES[42] = png(24, 16, (0x30, 0x30, 0x30))  # arrow of an open group

# the plug-in's bundled config, as PluginCache.saveConfig parses it; card entries are "id,name"
CONFIG = {
    "service": {"ver": "1", "fn": "plugin.apk", "len": "0", "force": "false"},
    "bank": {"version": "1", "creditcount": "3", "debitcount": "3", "idtype": "01,身份证",
             "credit": {"1": "ICBCCREDIT,工商银行信用卡", "2": "CMBCREDIT,招商银行信用卡", "3": "EVERBRIGHTCREDIT,光大银行信用卡"},
             "debit": {"1": "ABCDEBIT,农业银行借记卡", "2": "BOCDEBIT,中国银行借记卡", "3": "CCBDEBIT,建设银行借记卡"},
             "item": {"1": "ICBC,工商银行", "2": "BOC,中国银行", "3": "CCB,建设银行", "4": "ABC,农业银行"}},
    "game": {"version": "1", "count": "2", "card": {"1": "GAMECARD1,游戏一卡通", "2": "GAMECARD2,游戏点卡"}},
    "mobile": {"version": "1", "count": "3",
               "agent": {"1": "CMCC,移动充值卡", "2": "UNICOM,联通充值卡", "3": "TELECOM,电信充值卡"}},
    "sms": {"version": "1", "phone": "10690000"},
}

if __name__ == "__main__":
    # launcher icon: a green square
    write("res/drawable/ic_launcher.png", png(48, 48, (0x2e, 0x8b, 0x57)))
    # pay-type screen (assets, read by com.huawei.cloudplus.pay.Util): the wallet icon in four sizes, a blue square,
    # and the list divider, a grey line
    os.makedirs("assets", exist_ok=True)
    for name, side in (("payicon75", 24), ("payicon100", 32), ("payicon150", 48), ("payicon175", 56)):
        write("assets/%s.png" % name, png(side, side, (0x33, 0xb5, 0xe5)))
    write("assets/lineP.png", png(8, 1, (0xc0, 0xc0, 0xc0)))
    # the plug-in's list backgrounds: last child 38, child 39, group 41
    IMAGES[38] = nine_patch(30, 30, (0xe8, 0xe8, 0xf0))
    IMAGES[39] = nine_patch(31, 31, (0xff, 0xff, 0xff))
    IMAGES[41] = nine_patch(33, 33, (0xc8, 0xdc, 0xf0))
    blocks = [IMAGES.get(i) or png(8, 8, (0x99, 0x99, 0x99)) for i in range(43)]
    write(PLUGIN + "res/drawable/data.bin",
          struct.pack(">i", len(blocks)) + b"".join(struct.pack(">i", len(b)) + b for b in blocks))
    write(PLUGIN + "cache/cache", json.dumps(CONFIG, ensure_ascii=False, indent=1).encode("utf-8"))
