// Stands in for the app's hosted Parse Cloud Code, with only the functions the app calls
// (APIHelper, utils/BrainTreeHelper). Each answers with the JSON text its caller parses.
// SendSMS stands in for the SMS sender: it records each message in class SentSMS instead.
// The others stand in for the Braintree payment gateway: customers, sub-merchant accounts, vaulted
// cards and charges are kept in the classes GatewayCustomer, GatewayMerchantAccount,
// GatewayPaymentMethod and GatewayCharge (master key only). No money moves: a charge is declined
// unless the Parse Config param gatewayPays, which only the master key can write, is true.

const crypto = require('crypto');

const master = { useMasterKey: true };

// Braintree's sandbox test nonces and the cards they stand for.
const TEST_NONCES = {
  'fake-valid-nonce': { cardType: 'Visa', number: '4111111111111111' },
  'fake-valid-visa-nonce': { cardType: 'Visa', number: '4111111111111111' },
  'fake-valid-mastercard-nonce': { cardType: 'MasterCard', number: '5555555555554444' },
  'fake-valid-amex-nonce': { cardType: 'American Express', number: '378282246310005' },
  'fake-valid-discover-nonce': { cardType: 'Discover', number: '6011111111111117' },
};

function answer(result) {
  return JSON.stringify(result);
}

function findOne(className, key, value) {
  if (value === undefined || value === null) {
    return Promise.resolve(undefined);
  }
  return new Parse.Query(className).equalTo(key, value).first(master);
}

async function gatewayPays() {
  const config = await Parse.Config.get(master);
  return config.get('gatewayPays') === true;
}

function withId(object) {
  const json = object.toJSON();
  json.id = json.objectId;
  delete json.objectId;
  delete json.updatedAt;
  return json;
}

function paymentMethodJSON(method) {
  const json = withId(method);
  delete json.id;
  delete json.nonce;
  return json;
}

Parse.Cloud.define('SendSMS', async ({ params }) => {
  if (!params.receiver || !params.message) {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'receiver and message are required');
  }
  const sms = new Parse.Object('SentSMS');
  await sms.save({ to: params.receiver, body: params.message, sentAt: new Date() }, master);
  return answer({ success: true, sid: sms.id });
});

Parse.Cloud.define('RegisterRider', async ({ params }) => {
  const customer = new Parse.Object('GatewayCustomer');
  await customer.save({
    firstName: params.first_name,
    lastName: params.last_name,
    email: params.email,
    phone: params.phone,
    sandbox: params.isSandboxEnabled === true,
  }, master);
  return answer({ success: true, customer: withId(customer) });
});

Parse.Cloud.define('RegisterDriver', async ({ params }) => {
  const required = ['firstName', 'lastName', 'email', 'dateOfBirth', 'streetAddress', 'locality', 'region',
    'postalCode', 'funding_accountNumber', 'funding_routingNumber'];
  const missing = required.filter((key) => !params[key]);
  if (missing.length > 0) {
    return answer({ success: false, message: missing.map((key) => key + ' is required.').join(' ') });
  }
  const account = new Parse.Object('GatewayMerchantAccount');
  const fields = Object.assign({}, params, { sandbox: params.isSandboxEnabled === true, status: 'pending' });
  delete fields.isSandboxEnabled;
  await account.save(fields, master);
  return answer({ success: true, merchantAccount: { id: account.id, status: account.get('status') } });
});

Parse.Cloud.define('CreateToken', async ({ params }) => {
  if (params.customerId && !(await findOne('GatewayCustomer', 'objectId', params.customerId))) {
    return answer({ success: false, message: 'Customer specified by customer_id does not exist' });
  }
  const clientToken = Buffer.from(JSON.stringify({
    version: 2,
    authorizationFingerprint: crypto.randomBytes(16).toString('hex'),
    customerId: params.customerId,
    environment: params.isSandboxEnabled === true ? 'sandbox' : 'production',
  })).toString('base64');
  return answer({ success: true, clientToken: clientToken });
});

// Vaults the card behind a nonce for a customer. With verifyAmount the card is first verified for
// that amount, which fails while the gateway does not pay.
async function vault(params, verifyAmount) {
  const customer = await findOne('GatewayCustomer', 'objectId', params.customerId);
  if (!customer) {
    return answer({ success: false, message: 'Customer ID is invalid.' });
  }
  const card = TEST_NONCES[params.paymentMethodNonce];
  if (!card) {
    return answer({ success: false, message: 'Unknown or expired payment_method_nonce.' });
  }
  if (verifyAmount !== undefined && !(await gatewayPays())) {
    return answer({ success: false, message: 'Do Not Honor' });
  }
  const others = await new Parse.Query('GatewayPaymentMethod').equalTo('customerId', customer.id).count(master);
  const last4 = card.number.slice(-4);
  const method = new Parse.Object('GatewayPaymentMethod');
  const fields = {
    token: crypto.randomBytes(4).toString('hex'),
    customerId: customer.id,
    nonce: params.paymentMethodNonce,
    cardType: card.cardType,
    bin: card.number.slice(0, 6),
    last4: last4,
    maskedNumber: card.number.slice(0, 6) + '*'.repeat(card.number.length - 10) + last4,
    expirationMonth: '12',
    expirationYear: String(new Date().getFullYear() + 4),
    uniqueNumberIdentifier: crypto.createHash('md5').update(card.number).digest('hex'),
    imageUrl: 'https://assets.braintreegateway.com/payment_method_logo/'
      + card.cardType.toLowerCase().replace(/ /g, '_') + '.png?environment=sandbox',
    default: others === 0,
    sandbox: params.isSandboxEnabled === true,
  };
  fields.expirationDate = fields.expirationMonth + '/' + fields.expirationYear;
  if (verifyAmount !== undefined) {
    fields.verificationAmount = verifyAmount;
  }
  await method.save(fields, master);
  return answer({ success: true, paymentMethod: paymentMethodJSON(method) });
}

Parse.Cloud.define('CreatePaymentMethod', ({ params }) => vault(params));

Parse.Cloud.define('VerifyPaymentAmount', ({ params }) => vault(params, Number(params.amount)));

Parse.Cloud.define('DeletePaymentMethod', async ({ params }) => {
  const method = await findOne('GatewayPaymentMethod', 'token', params.token);
  if (!method) {
    return answer({ success: false, message: 'Payment method with token ' + params.token + ' not found' });
  }
  await method.destroy(master);
  return answer({ success: true });
});

// A sale on a vaulted card, for a driver's sub-merchant account when driverPaymentId is given.
async function charge(params, holdInEscrow) {
  const method = await findOne('GatewayPaymentMethod', 'token', params.token);
  if (!method) {
    return answer({ success: false, message: 'Payment method token is invalid.' });
  }
  if (params.driverPaymentId !== undefined
      && !(await findOne('GatewayMerchantAccount', 'objectId', params.driverPaymentId))) {
    return answer({ success: false, message: 'Merchant account ID is invalid.' });
  }
  if (holdInEscrow && params.driverPaymentId === undefined) {
    return answer({ success: false, message: 'Transaction could not be held in escrow.' });
  }
  const amount = Number(params.amount);
  if (!(amount > 0)) {
    return answer({ success: false, message: 'Amount must be greater than zero.' });
  }
  const paid = await gatewayPays();
  const fields = {
    type: 'sale',
    amount: amount,
    currencyIsoCode: 'USD',
    paymentMethodToken: method.get('token'),
    customerId: method.get('customerId'),
    status: paid ? 'submitted_for_settlement' : 'processor_declined',
    processorResponseCode: paid ? '1000' : '2000',
    processorResponseText: paid ? 'Approved' : 'Do Not Honor',
    sandbox: params.isSandboxEnabled === true,
  };
  if (params.driverPaymentId !== undefined) {
    fields.merchantAccountId = params.driverPaymentId;
    fields.serviceFeeAmount = Number(params.serviceFeeAmount);
  }
  if (paid && holdInEscrow) {
    fields.escrowStatus = 'hold_pending';
  }
  const transaction = new Parse.Object('GatewayCharge');
  await transaction.save(fields, master);
  if (paid) {
    return answer({ success: true, transaction: withId(transaction) });
  }
  return answer({ success: false, message: 'Do Not Honor', transaction: withId(transaction) });
}

Parse.Cloud.define('CreateChargeWithMethod', ({ params }) => charge(params, false));

Parse.Cloud.define('HoldInEscrow', ({ params }) => charge(params, true));

Parse.Cloud.define('ReleaseFromEscrowMethod', async ({ params }) => {
  const transaction = await findOne('GatewayCharge', 'objectId', params.transactionId);
  if (!transaction) {
    return answer({ success: false, message: 'Transaction with id ' + params.transactionId + ' not found' });
  }
  if (transaction.get('escrowStatus') !== 'hold_pending' && transaction.get('escrowStatus') !== 'held') {
    return answer({ success: false, message: 'Transaction cannot be released from escrow.' });
  }
  await transaction.save({ escrowStatus: 'release_pending', releaseAmount: Number(params.amount) }, master);
  return answer({ success: true, transaction: withId(transaction) });
});

// The app asks FlatRate whether a zip code is served with whereContains("zipcodes", zip), a
// $regex that Parse runs against each element of an Array on MongoDB but that PostgreSQL can't run
// on a jsonb column: the stand-in matches the quoted zip code as a whole element instead.
Parse.Cloud.beforeFind('FlatRate', ({ query }) => {
  const json = query.toJSON();
  const zipcodes = json.where && json.where.zipcodes;
  if (!zipcodes || typeof zipcodes.$regex !== 'string') {
    return query;
  }
  json.where.zipcodes = { $in: [zipcodes.$regex.replace(/^\\Q/, '').replace(/\\E$/, '')] };
  return Parse.Query.fromJSON('FlatRate', json);
});
