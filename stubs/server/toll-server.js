// Stands in for the Tollsmart toll API (POST /TollsAPI/tolls) that TollsmartTollEngine calls over
// https at fixed host names, which start.sh points at 127.0.0.1; it serves TLS with the self-signed
// certificate for those names that start.sh makes (paths in config.json). It answers
// [{"total_cash_value_USA": x}], x being the sum of the cash tolls of the points in toll-points.json
// that lie within radius_m of the supplied route, each point counted once. A request without the
// key of config.json gets 403.

const fs = require('fs');
const https = require('https');

const settings = require('./config.json').tollsmart;
const tollPoints = require('./toll-points.json');

const EARTH_RADIUS_M = 6371000;

// Distance in metres from point p to the segment a-b, on a flat projection around p.
function distanceToSegment(p, a, b) {
  const toXY = (q) => [
    (q.longitude - p.longitude) * Math.cos(p.latitude * Math.PI / 180) * Math.PI / 180 * EARTH_RADIUS_M,
    (q.latitude - p.latitude) * Math.PI / 180 * EARTH_RADIUS_M,
  ];
  const [ax, ay] = toXY(a);
  const [bx, by] = toXY(b);
  const dx = bx - ax;
  const dy = by - ay;
  const lengthSquared = dx * dx + dy * dy;
  const t = lengthSquared === 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
  return Math.hypot(ax + t * dx, ay + t * dy);
}

function tollOf(route) {
  let total = 0;
  for (const point of tollPoints.points) {
    const passed = route.some((a, i) =>
      distanceToSegment(point, a, route[Math.min(i + 1, route.length - 1)]) <= tollPoints.radius_m);
    if (passed) {
      total += point.cash_usd;
    }
  }
  return Math.round(total * 100) / 100;
}

https.createServer({ key: fs.readFileSync(settings.tlsKey), cert: fs.readFileSync(settings.tlsCert) }, (request, response) => {
  let body = '';
  request.on('data', (chunk) => {
    body += chunk;
  });
  request.on('end', () => {
    const send = (status, result) => {
      response.writeHead(status, { 'Content-Type': 'application/json' });
      response.end(JSON.stringify(result));
    };
    if (request.method !== 'POST' || request.url !== '/TollsAPI/tolls') {
      return send(404, { message: 'Not found' });
    }
    let params;
    try {
      params = JSON.parse(body);
    } catch (e) {
      return send(400, { message: 'Invalid JSON' });
    }
    if (params.key !== settings.key) {
      return send(403, { message: 'Invalid key' });
    }
    const route = (params.supplied_route || []).map((q) => ({ latitude: Number(q.latitude), longitude: Number(q.longitude) }));
    send(200, [{ total_cash_value_USA: tollOf(route) }]);
  });
}).listen(settings.port);
