// Writes src/main/assets/data.mp3, the app's settings asset (read by security/SecureAssetsHelper
// through utils/GraphicsToText and utils/Base64Utils), for the stand-in backend of config.json:
// app id, client key, server URL and toll key. The asset is a PNG with one row per line of a JSON
// object, one opaque pixel per character (its red channel), transparent padding; each value is the
// unpadded Base64 of the setting's bytes XORed with the app's key. Run: node make-data-asset.js

const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const config = require('./config.json');

const KEY = Buffer.from('com.dalterio.onthego');
const OUTPUT = path.join(__dirname, '..', '..', 'src', 'main', 'assets', 'data.mp3');

const app = config.apps[0];
const settings = {
  dimension: app.appId,
  dpi: app.clientKey,
  encoding: app.serverURL.replace(/\/?$/, '/'),
  format: config.tollsmart.key,
};

function encode(name, value) {
  const bytes = Buffer.from(value, 'utf8');
  // The reader appends "==" before decoding, which Android's decoder takes only after a 2-char
  // remainder, that is when the byte count is 1 more than a multiple of 3.
  if (bytes.length % 3 !== 1) {
    throw new Error(name + ' must be 3n+1 bytes long, is ' + bytes.length);
  }
  return bytes.map((b, i) => b ^ KEY[i % KEY.length]).toString('base64').replace(/=+$/, '');
}

function chunk(type, data) {
  const length = Buffer.alloc(4);
  length.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type, 'ascii'), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(zlib.crc32(body));
  return Buffer.concat([length, body, crc]);
}

const names = Object.keys(settings);
const rows = names.map((name, i) => (i === 0 ? '{' : '') + JSON.stringify(name) + ':'
  + JSON.stringify(encode(name, settings[name])) + (i === names.length - 1 ? '}' : ''));
const width = Math.max(...rows.map((row) => row.length));

// 8-bit RGBA scanlines, each led by filter type 0.
const pixels = Buffer.alloc(rows.length * (1 + width * 4));
rows.forEach((row, y) => {
  for (let x = 0; x < row.length; x++) {
    const offset = y * (1 + width * 4) + 1 + x * 4;
    pixels[offset] = row.charCodeAt(x);
    pixels[offset + 3] = 255;
  }
});

const header = Buffer.alloc(13);
header.writeUInt32BE(width, 0);
header.writeUInt32BE(rows.length, 4);
header[8] = 8;
header[9] = 6;

fs.mkdirSync(path.dirname(OUTPUT), { recursive: true });
fs.writeFileSync(OUTPUT, Buffer.concat([
  Buffer.from([0x89, 0x50, 0x4e, 0x47, 0x0d, 0x0a, 0x1a, 0x0a]),
  chunk('IHDR', header),
  chunk('IDAT', zlib.deflateSync(pixels)),
  chunk('IEND', Buffer.alloc(0)),
]));
