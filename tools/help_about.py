#!/usr/bin/env python3
"""Writes src/main/resources/bin/help_about.bin in the layout GameScreen.loadHelpAndAboutText
reads: int count, count UTF strings (help), int count, count UTF strings (about); '|' breaks a
line. Run from anywhere: python3 tools/help_about.py"""
import os
import struct

from world_data import utf

HELP = ["操作说明|左右键或4/6：移动|1/3或7/9：冲刺|5或确认键：跳跃|确认键：靠近敌人时攻击，连按出连招|"
        "上键或2：向上看，爬梯子，攀上边缘|下键或8：蹲下；站在平台上再按下跳下|0：防御（消耗能量）|"
        "在绳索上：左右荡绳，上下收放，5跳离|#：离开自由镜头|左软键：跳过过场|右软键：暂停菜单|"
        "菜单：上下选择，5或确认键确定，右软键返回"]
ABOUT = ["关于|横版动作游戏|爷爷穿越战火，|消灭鬼子，救出乡亲。|版本 1.0|MIDP 2.0 手机游戏|屏幕 240×320"]


def main():
    data = b"".join(struct.pack(">i", len(t)) + b"".join(utf(s) for s in t) for t in (HELP, ABOUT))
    out = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources",
                       "bin", "help_about.bin")
    with open(out, "wb") as f:
        f.write(data)


if __name__ == "__main__":
    main()
