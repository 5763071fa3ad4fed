# Writes the placeholder PNGs of res/drawable: the drawables the code decodes as bitmaps
# (BitmapFactory.decodeResource, openRawResource) must be bitmap files, not XML.
# Each is one plain colour (cover templates translucent so the photos under them show; the
# middle strip of a photo frame coloured only at its two sides, so the photo shows through).
# Run from src/main: python3 res-src/make_png.py
import struct, zlib, os

OUT = 'res/drawable'

def png(name, w, h, rgba, sides=0):
    r, g, b, a = rgba
    rows = []
    for y in range(h):
        row = bytearray([0])
        for x in range(w):
            if sides and sides <= x < w - sides:
                row += bytes([0, 0, 0, 0])
            else:
                row += bytes([r, g, b, a])
        rows.append(bytes(row))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0)) \
        + chunk(b'IDAT', zlib.compress(b''.join(rows), 9)) + chunk(b'IEND', b'')
    with open(os.path.join(OUT, name + '.png'), 'wb') as f:
        f.write(data)

def rgb(s, a=255):
    return (int(s[0:2], 16), int(s[2:4], 16), int(s[4:6], 16), a)

# single pictures
for name, w, h, c in [
        ('album_no_wifi', 64, 64, 'B0BEC5'), ('bg_img_delete', 64, 64, 'BDBDBD'),
        ('bg_noimage', 64, 64, 'E0E0E0'), ('bg_novideo', 64, 64, 'D7CCC8'),
        ('checkbox_button', 48, 48, 'CFD8DC'), ('face', 48, 48, '9E9E9E'),
        ('loading_failed', 64, 64, 'CFD8DC'), ('rawimage', 64, 64, '8D6E63'),
        ('todur_logo', 64, 24, 'C11924'), ('icon', 48, 48, 'C11924'),
        ('help01', 36, 64, 'EF5350'), ('help02', 36, 64, 'FFA726'), ('help03', 36, 64, '66BB6A'),
        ('help04', 36, 64, '42A5F5'), ('help05', 36, 64, 'AB47BC'),
        ('jingdian', 48, 64, '5C6BC0'), ('shuban', 36, 64, '26A69A'), ('hengban', 64, 36, 'FFA726')]:
    png(name, w, h, rgb(c))

# cover templates drawn over the photos (1080x1920 portrait, landscape the other way)
groups = {1: 'C11924', 2: '1E88E5', 3: '43A047', 4: 'FB8C00'}
counts = {1: 6, 2: 5, 3: 4, 4: 3}
for g, n in counts.items():
    for i in range(1, n + 1):
        png('vertical_cover_%d_%d' % (g, i), 36, 64, rgb(groups[g], 0x60))
        png('horizontal_cover_%d_%d' % (g, i), 64, 36, rgb(groups[g], 0x60))

# photo frames: top and bottom bands, middle strip tiled down the photo
frames = {'f01': '8D6E63', 'f03': 'F48FB1', 'f04': 'FFB74D', 'f08': '424242', 'f10': 'FFFFFF',
          'f12': 'FFFFFF', 'f15': '000000', 'f19': '000000', 'f22': '1565C0', 'f23': 'FFFFFF',
          'f24': '000000', 'f3': 'E57373', 'f8': 'A1887F', 'f9': '212121'}
for f, c in frames.items():
    png(f + '_top', 64, 8, rgb(c))
    png(f + '_bottom', 64, 8, rgb(c))
    png(f + '_middle', 64, 8, rgb(c), sides=4)
for p in ['left_top', 'left', 'left_bottom', 'bottom', 'right_bottom', 'right', 'right_top', 'top']:
    png('frame_around2_' + p, 8, 8, rgb('795548'))
