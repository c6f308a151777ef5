// Seeds the stand-in Parse backend (it stands in for the app's hosted Parse data): the classes the
// app uses with their class-level permissions, and the rows the app needs to start (a FareStructure
// row, US cab types with a picture, a flat rate, FAQ rows). Idempotent: creates only what is absent.
// Run by start.sh.

const fs = require('fs');
const path = require('path');
const config = require('./config.json').apps[0];

const headers = {
  'X-Parse-Application-Id': config.appId,
  'X-Parse-Master-Key': config.masterKey,
  'Content-Type': 'application/json',
};

const PUBLIC = { '*': true };
const READ_ONLY = { find: PUBLIC, get: PUBLIC, count: PUBLIC, create: {}, update: {}, delete: {}, addField: {} };
const READ_WRITE = { find: PUBLIC, get: PUBLIC, count: PUBLIC, create: PUBLIC, update: PUBLIC, delete: PUBLIC, addField: PUBLIC };
const MASTER_ONLY = { find: {}, get: {}, count: {}, create: {}, update: {}, delete: {}, addField: {} };

const string = { type: 'String' };
const number = { type: 'Number' };
const bool = { type: 'Boolean' };

// Classes with the fields the app, the cloud code, this script and the tests query on (PostgreSQL
// fails a query on an unknown column).
const SCHEMAS = {
  FareStructure: [READ_ONLY, { country: string }],
  CabType: [READ_ONLY, { country_code: string, code: number, enabled: bool, order: number }],
  FlatRate: [READ_ONLY, { city_title: string, zipcodes: { type: 'Array' }, test: bool }],
  FAQ: [READ_ONLY, { question: string, platform: string, appType: string }],
  License: [READ_ONLY, { platform: string }],
  Rider: [READ_WRITE, { contact: string }],
  Driver: [READ_WRITE, { contact: string }],
  Ride: [READ_WRITE, {
    rider: { type: 'Pointer', targetClass: 'Rider' },
    driver: { type: 'Pointer', targetClass: 'Driver' },
    created: { type: 'Date' },
  }],
  RideRequest: [READ_WRITE, {}],
  Cab: [READ_WRITE, { isAvailable: bool }],
  TollLog: [READ_WRITE, {}],
  TripIssueTicket: [READ_WRITE, {}],
  SentSMS: [MASTER_ONLY, { to: string }],
  GatewayCustomer: [MASTER_ONLY, {}],
  GatewayMerchantAccount: [MASTER_ONLY, {}],
  GatewayPaymentMethod: [MASTER_ONLY, { token: string, customerId: string }],
  GatewayCharge: [MASTER_ONLY, { paymentMethodToken: string, amount: number }],
};

const FARE_STRUCTURE = {
  country: 'US',
  base_fare: 2.5,
  distance_mile: 1.35,
  time_per_minute: 0.25,
  booking_fee: 2.0,
  flat_rate: 20.0,
  min_app_rider_android: '1.1.4',
  min_app_driver_android: '1.1.4',
  app_link_rider_android: 'market://details?id=com.rideonthego.otto.rider',
  app_link_driver_android: 'market://details?id=com.rideonthego.otto.driver',
  is_maintenance_rider_android: false,
  is_maintenance_driver_android: false,
  max_free_driver_waiting_seconds: 300,
};

// Rates are per unit: RideCharge multiplies each unit charge by these.
const CAB_TYPES = [
  { code: 0, order: 1, title: 'Economy', capacity: 4, base_fare: 2.5, distance_mile: 1.35, time_per_minute: 0.25,
    booking_fee: 2.0, minimum_charge: 7.0, driver_margin: 85, ecoDiscount: 10 },
  { code: 1, order: 2, title: 'Comfort', capacity: 4, base_fare: 3.5, distance_mile: 1.85, time_per_minute: 0.35,
    booking_fee: 2.25, minimum_charge: 9.0, driver_margin: 85, ecoDiscount: 0 },
  { code: 2, order: 3, title: 'XL', capacity: 6, base_fare: 4.5, distance_mile: 2.4, time_per_minute: 0.45,
    booking_fee: 2.5, minimum_charge: 11.0, driver_margin: 85, ecoDiscount: 0 },
].map((cab) => Object.assign({ country_code: 'US', enabled: true, has_offer: false }, cab));

const FLAT_RATES = [
  { city_title: 'Newark Airport', zipcodes: ['10001', '07114'], flat_price_intercity: 20.0, test: false },
];

const FAQS = [
  { platform: 'general', appType: 'general', question: 'How is my fare calculated?',
    answer: 'A base fare, a charge per mile and per minute, a booking fee and any tolls on the route. '
      + 'Some routes have a flat rate instead.' },
  { platform: 'general', appType: 'rider', question: 'How do I pay for a ride?',
    answer: 'Add a card under Payment Methods. The fare is charged to the chosen card when the ride ends.' },
  { platform: 'android', appType: 'rider', question: 'How do I cancel a ride?',
    answer: 'Open the ride and tap Cancel. A fee applies if the driver has already waited past the free time.' },
  { platform: 'android', appType: 'driver', question: 'How do I go online?',
    answer: 'Tap the switch at the top of the home screen.' },
];

async function call(method, path, body) {
  const response = await fetch(config.serverURL + path, {
    method: method,
    headers: headers,
    body: body === undefined ? undefined : JSON.stringify(body),
  });
  const json = await response.json();
  if (!response.ok) {
    throw new Error(method + ' ' + path + ': ' + JSON.stringify(json));
  }
  return json;
}

// Inserts the row unless one matching `where` exists.
async function ensureRow(className, where, row) {
  const found = await call('GET', '/classes/' + className + '?limit=1&where=' + encodeURIComponent(JSON.stringify(where)));
  if (found.results.length === 0) {
    await call('POST', '/classes/' + className, row);
  }
}

// Gives every cab type without a picture the placeholder car.png as its carPic file, as the app
// shows each cab type's picture.
async function ensureCabPictures() {
  const bare = (await call('GET', '/classes/CabType')).results.filter((cab) => !cab.carPic);
  if (bare.length === 0) {
    return;
  }
  const response = await fetch(config.serverURL + '/files/car.png', {
    method: 'POST',
    headers: Object.assign({}, headers, { 'Content-Type': 'image/png' }),
    body: fs.readFileSync(path.join(__dirname, 'car.png')),
  });
  const file = await response.json();
  if (!response.ok) {
    throw new Error('POST /files/car.png: ' + JSON.stringify(file));
  }
  for (const cab of bare) {
    await call('PUT', '/classes/CabType/' + cab.objectId, { carPic: { __type: 'File', name: file.name } });
  }
}

async function main() {
  const existing = (await call('GET', '/schemas')).results.map((schema) => schema.className);
  for (const [className, [permissions, fields]] of Object.entries(SCHEMAS)) {
    if (!existing.includes(className)) {
      await call('POST', '/schemas/' + className, { className: className, fields: fields,
        classLevelPermissions: Object.assign({ protectedFields: { '*': [] } }, permissions) });
    }
  }
  await ensureRow('FareStructure', { country: FARE_STRUCTURE.country }, FARE_STRUCTURE);
  for (const cab of CAB_TYPES) {
    await ensureRow('CabType', { country_code: cab.country_code, code: cab.code }, cab);
  }
  await ensureCabPictures();
  for (const rate of FLAT_RATES) {
    await ensureRow('FlatRate', { city_title: rate.city_title }, rate);
  }
  for (const faq of FAQS) {
    await ensureRow('FAQ', { question: faq.question }, faq);
  }
}

main().catch((error) => {
  console.error(error.message);
  process.exit(1);
});
