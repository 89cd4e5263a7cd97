#!/usr/bin/env python3
"""Writes the built-in paper types to src/main/assets/papyr: one <id>.papyr zip per type (spec.json and
its SVG swatches, sizes in CSS pixels, 96 an inch) and manifest.json (entries sorted by name, with the
SHA-1 of each file, which the app uses as the stored document's id). Run again after a change."""
import hashlib, json, math, os, zipfile

OUT = os.path.join(os.path.dirname(__file__), '..', 'src', 'main', 'assets', 'papyr')
W, H = 816, 1056  # letter page
LINE = 'stroke="#9ab" stroke-width="1" fill="none"'
BOLD = 'stroke="#678" stroke-width="2" fill="none"'


def svg(w, h, body):
    return (f'<svg xmlns="http://www.w3.org/2000/svg" width="{w}" height="{h}" viewBox="0 0 {w} {h}" '
            f'preserveAspectRatio="none">{body}</svg>')


def line(x1, y1, x2, y2, style=LINE):
    return f'<line x1="{x1:g}" y1="{y1:g}" x2="{x2:g}" y2="{y2:g}" {style}/>'


def rect(x, y, w, h, style=LINE):
    return f'<rect x="{x:g}" y="{y:g}" width="{w:g}" height="{h:g}" {style}/>'


def circle(cx, cy, r, style=LINE):
    return f'<circle cx="{cx:g}" cy="{cy:g}" r="{r:g}" {style}/>'


def dot(cx, cy):
    return circle(cx, cy, 1.5, 'fill="#789"')


def layer(src, w, h, xfill='pattern', yfill='pattern', left=0, top=0):
    # A repeating axis gives no size (-1): on screen its tile is the swatch's size, in a PDF it fills the page.
    return dict(src=src, width=-1 if xfill == 'pattern' else w, height=-1 if yfill == 'pattern' else h, xFill=xfill, yFill=yfill, leftMargin=left, topMargin=top)


def pattern(tile_w, tile_h, body, size=(0, 0)):
    """A paper of one repeating tile; with no size of its own it takes the page's."""
    return size, [(layer('tile.svg', tile_w, tile_h), svg(tile_w, tile_h, body))]


def sheet(body, extra=()):
    """A letter page drawn once, plus any repeating layers."""
    return (W, H), [(layer('page.svg', W, H, 'single', 'single'), svg(W, H, body))] + list(extra)


def ruled(top, bottom, left=0, right=W, step=27):
    return ''.join(line(left, y, right, y) for y in range(top + step, bottom, step))


def dots(top, bottom, left=0, right=W, step=24):
    return ''.join(dot(x, y) for y in range(top + step, bottom, step) for x in range(left + step, right, step))


def log_lines(size, vertical, style=LINE):
    out = ''
    for k in range(1, 10):
        p = size * math.log10(k)
        out += line(p, 0, p, size, style) if vertical else line(0, size - p, size, size - p, style)
    return out


def log_linear(per_in, bold, log_x):
    d, out = 192, ''
    for i in range(per_in):
        p = i * 96 / per_in
        s = BOLD if bold and i == 0 else LINE
        out += line(0, p, d, p, s) if log_x else line(p, 0, p, d, s)
    out += log_lines(d, log_x, BOLD if bold else LINE)
    return pattern(d, 96, out) if log_x else pattern(96, d, out)


def staff(count=1, gap=0):
    body, y = '', 24
    for _ in range(count):
        body += ''.join(line(0, y + i * 8, 96, y + i * 8) for i in range(5))
        y += 32 + gap
    return body, y + 24


def staff_paper(count, gap, clef=None):
    body, h = staff(count, gap)
    extra = []
    if clef:
        glyphs = ''.join(f'<text x="4" y="{24 + i * (32 + gap) + 30}" font-size="40" fill="#456">{c}</text>'
                         for i, c in enumerate(clef))
        extra = [(layer('clef.svg', 32, h, 'single', 'pattern', 8, 0), svg(32, h, glyphs))]
    size, layers = pattern(96, h, body)
    return size, layers + extra


def cornell(gray, lined):
    fill = 'fill="#e4e4e4" stroke="none"'
    body = (rect(0, 0, W, 96, fill) + rect(0, H - 192, W, 192, fill)) if gray else ''
    body += line(0, 96, W, 96, BOLD) + line(240, 96, 240, H - 192, BOLD) + line(0, H - 192, W, H - 192, BOLD)
    if lined:
        body += ruled(96, H - 192, 240)
    return sheet(body)


def planner_daily(kind):
    body = rect(48, 48, W - 96, 96, BOLD)
    body += {'blank': '', 'dots': dots(144, H - 48, 48, W - 48), 'lined': ruled(144, H - 48, 48, W - 48, 32)}[kind]
    return sheet(body)


def boxes(cols, rows, top, fill=''):
    bw, bh, out = (W - 96) / cols, (H - top - 48) / rows, ''
    for r in range(rows):
        for c in range(cols):
            x, y = 48 + c * bw, top + r * bh
            out += rect(x, y, bw, bh, BOLD)
            if fill == 'dots':
                out += ''.join(dot(x + i, y + j) for j in range(24, int(bh), 24) for i in range(24, int(bw), 24))
            elif fill == 'lined':
                out += ''.join(line(x + 8, y + j, x + bw - 8, y + j) for j in range(40, int(bh), 27))
    return out


def field(w, h, body, color='#dfefd8'):
    return sheet(rect(0, 0, W, H, f'fill="{color}" stroke="none"') + f'<g transform="translate({(W - w) / 2:g},{(H - h) / 2:g})">'
                 + rect(0, 0, w, h, BOLD) + body + '</g>')


def court(half):
    w, h = 600, 480 if half else 960
    body = circle(w / 2, 0 if half else h / 2, 72, BOLD) + rect(w / 2 - 72, h - 228, 144, 228, BOLD)
    body += circle(w / 2, h - 228, 72, BOLD) + circle(w / 2, h - 63, 9, BOLD)
    if not half:
        body += line(0, h / 2, w, h / 2, BOLD) + rect(w / 2 - 72, 0, 144, 228, BOLD) + circle(w / 2, 228, 72, BOLD)
    return field(w, h, body, '#f3e2c4')


def soccer(half):
    w, h = 640, 480 if half else 960
    body = circle(w / 2, 0 if half else h / 2, 72, BOLD) + rect(w / 2 - 160, h - 130, 320, 130, BOLD) + rect(w / 2 - 72, h - 44, 144, 44, BOLD)
    if not half:
        body += line(0, h / 2, w, h / 2, BOLD) + rect(w / 2 - 160, 0, 320, 130, BOLD) + rect(w / 2 - 72, 0, 144, 44, BOLD)
    return field(w, h, body)


def football(partial):
    w, h = 480, 960
    step = h / 12
    body = ''.join(line(0, i * step, w, i * step, BOLD) for i in range(1, 12))
    return field(w, h, body, '#ffffff' if partial else '#dfefd8')


def polar(radials):
    cx, cy, out = W / 2, H / 2, ''
    for r in range(48, 385, 48):
        out += circle(cx, cy, r)
    for i in range(radials):
        a = 2 * math.pi * i / radials
        out += line(cx, cy, cx + 384 * math.cos(a), cy - 384 * math.sin(a))
    return sheet(out)


def scorecard():
    body = ''.join(line(48, y, W - 48, y) for y in range(96, H - 47, 64))
    body += ''.join(line(x, 96, x, H - 48) for x in [48, 208] + list(range(272, W - 47, 54)))
    return sheet(body)


def diamond():
    body = f'<path d="M300 560 L500 360 L300 160 L100 360 Z" {BOLD}/>' + circle(300, 360, 18, BOLD)
    body += f'<path d="M300 560 L-40 220 A480 480 0 0 1 640 220 Z" {LINE}/>'
    return field(600, 640, body)


def rink(usa):
    w, h = 520, 960 if usa else 1000
    body = f'<rect x="0" y="0" width="{w}" height="{h}" rx="110" {BOLD}/>' + line(0, h / 2, w, h / 2, BOLD)
    body += circle(w / 2, h / 2, 60, BOLD) + line(0, h / 3, w, h / 3, BOLD) + line(0, 2 * h / 3, w, 2 * h / 3, BOLD)
    return field(w, h, body, "#eef4fa")


def task_list(columns):
    if columns:
        body = ''
        for x in (48, W / 2 + 24):
            body += ''.join(rect(x, y - 16, 16, 16) + line(x + 28, y, x + W / 2 - 72, y) for y in range(96, H - 48, 36))
        return sheet(body)
    return pattern(W, 36, rect(48, 12, 16, 16) + line(76, 28, W - 48, 28))


def grid(per_in, body_of):
    s = 96 // per_in
    return pattern(s, s, body_of(s))


TYPES = {
    'grid-crosses-4-per-in': grid(4, lambda s: line(s / 2 - 3, s / 2, s / 2 + 3, s / 2) + line(s / 2, s / 2 - 3, s / 2, s / 2 + 3)),
    'grid-crosses-5-per-in': grid(5, lambda s: line(s / 2 - 3, s / 2, s / 2 + 3, s / 2) + line(s / 2, s / 2 - 3, s / 2, s / 2 + 3)),
    'grid-dots-4-per-in': grid(4, lambda s: dot(s / 2, s / 2)),
    'grid-dots-5-per-in': grid(5, lambda s: dot(s / 2, s / 2)),
    # triangles of side 30: tile 52 x 30 (30 x sqrt 3 = 51.96)
    'grid-isometric': pattern(52, 30, line(0, 0, 0, 30) + line(26, 0, 26, 30) + line(0, 0, 52, 30) + line(0, 30, 52, 0)),
    'grid-isometric-dots': pattern(52, 30, dot(13, 7.5) + dot(39, 22.5)),
    'polar': polar(12),
    'polar-degrees': polar(36),
    'polar-radians': polar(24),
    'engineering': pattern(96, 96, ''.join(line(i * 19.2, 0, i * 19.2, 96) + line(0, i * 19.2, 96, i * 19.2) for i in range(1, 5))
                           + rect(0, 0, 96, 96, BOLD)),
    'log-log': pattern(192, 192, log_lines(192, True) + log_lines(192, False)),
    'log-x-4-per-in-bold-y': log_linear(4, True, True),
    'log-x-4-per-in-y': log_linear(4, False, True),
    'log-x-5-per-in-bold-y': log_linear(5, True, True),
    'log-x-5-per-in-y': log_linear(5, False, True),
    'log-y-4-per-in-bold-x': log_linear(4, True, False),
    'log-y-4-per-in-x': log_linear(4, False, False),
    'log-y-5-per-in-bold-x': log_linear(5, True, False),
    'log-y-5-per-in-x': log_linear(5, False, False),
    'staff': staff_paper(1, 0),
    'staff-bass': staff_paper(1, 0, 'F'),
    'staff-double': staff_paper(2, 8),
    'staff-grand': staff_paper(2, 16, 'GF'),
    'staff-treble': staff_paper(1, 0, 'G'),
    'baseball-field': diamond(),
    'baseball-scorecard': scorecard(),
    'basketball-full-court-high-school': court(False),
    'basketball-half-court-high-school': court(True),
    'football-field': football(False),
    'football-field-partial': football(True),
    'hockey-rink-international': rink(False),
    'hockey-rink-usa': rink(True),
    'soccer-full-field': soccer(False),
    'soccer-half-field': soccer(True),
    'cornell-styled-gray-blank': cornell(True, False),
    'cornell-styled-gray-college-ruled': cornell(True, True),
    'cornell-basic-blank': cornell(False, False),
    'cornell-basic-college-ruled': cornell(False, True),
    'planner-daily-blank': planner_daily('blank'),
    'planner-daily-dots': planner_daily('dots'),
    'planner-daily-lined': planner_daily('lined'),
    'planner-weekly-boxes-blank': sheet(boxes(2, 4, 48)),
    'planner-weekly-boxes-dots': sheet(boxes(2, 4, 48, 'dots')),
    'planner-weekly-boxes-lined': sheet(boxes(2, 4, 48, 'lined')),
    'planner-weekly-columns-5': sheet(boxes(5, 1, 48, 'lined')),
    'planner-weekly-columns-7': sheet(boxes(7, 1, 48, 'lined')),
    'planner-monthly-blank': sheet(boxes(7, 5, 96)),
    'planner-monthly-6w-blank': sheet(boxes(7, 6, 96)),
    'task-list-column-2': task_list(True),
    'task-list-infinite': task_list(False),
}


def main():
    os.makedirs(OUT, exist_ok=True)
    entries = []
    for name in sorted(TYPES):
        (width, height), layers = TYPES[name]
        spec = dict(name=name, pageWidth=width, pageHeight=height, backgroundColor='#ffffff', layers=[l for l, _ in layers])
        path = os.path.join(OUT, name + '.papyr')
        with zipfile.ZipFile(path, 'w', zipfile.ZIP_DEFLATED) as z:
            for entry, text in [('spec.json', json.dumps(spec, indent=1))] + [(l['src'], s) for l, s in layers]:
                z.writestr(zipfile.ZipInfo(entry, (1980, 1, 1, 0, 0, 0)), text, zipfile.ZIP_DEFLATED)
        with open(path, 'rb') as f:
            entries.append(dict(name=name, sha1=hashlib.sha1(f.read()).hexdigest(), file=name + '.papyr'))
    with open(os.path.join(OUT, 'manifest.json'), 'w') as f:
        json.dump({'papyr-manifest-entries': entries}, f, indent=1)


if __name__ == '__main__':
    main()
