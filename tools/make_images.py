#!/usr/bin/env python3
"""Writes the plain placeholder images that the app ships: one solid shape each.

Run from the project's root: python3 tools/make_images.py
"""
import os
import struct
import zlib


def png(width, height, rgb):
    """A solid-colour RGB PNG of the given size, as bytes."""
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)
    row = b"\0" + bytes(rgb) * width
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(row * height))
            + chunk(b"IEND", b""))


def write(path, data):
    with open(path, "wb") as f:
        f.write(data)


if __name__ == "__main__":
    # launcher icon: a green square
    write("res/drawable/ic_launcher.png", png(48, 48, (0x2e, 0x8b, 0x57)))
    # pay-type screen (assets, read by com.huawei.cloudplus.pay.Util): the wallet icon in four sizes, a blue square,
    # and the list divider, a grey line
    os.makedirs("assets", exist_ok=True)
    for name, side in (("payicon75", 24), ("payicon100", 32), ("payicon150", 48), ("payicon175", 56)):
        write("assets/%s.png" % name, png(side, side, (0x33, 0xb5, 0xe5)))
    write("assets/lineP.png", png(8, 1, (0xc0, 0xc0, 0xc0)))
