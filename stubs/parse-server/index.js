// Stand-in for the app's Parse backend (and its driver-api REST service): the real parse-server
// package on PostgreSQL + PostGIS, with LiveQuery, the cloud code in cloud/main.js and the REST
// routes the app calls through Retrofit. Listens on 127.0.0.1 only.
const path = require('path');
const http = require('http');
const express = require('express');
const { ParseServer } = require('parse-server');
const FSFilesAdapter = require('@parse/fs-files-adapter');

const HOST = '127.0.0.1';
const PORT = 1337;
const APP_ID = 'utrac';
const SERVER_URL = `http://${HOST}:${PORT}/parse`;
const DATABASE_URI = process.env.DATABASE_URI || 'postgres://utrac:utrac@127.0.0.1:5432/utrac';

const config = {
  appId: APP_ID,
  clientKey: 'utrac-client-key',
  restAPIKey: 'utrac-client-key',
  masterKey: 'utrac-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: DATABASE_URI,
  filesAdapter: new FSFilesAdapter(),
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  allowClientClassCreation: true,
  allowCustomObjectId: true, // the sample data's zone with the id the app sends (seed.js)
  liveQuery: { classNames: ['ShopRelatedOrders', 'TrackOrder'] },
  logLevel: process.env.PARSE_LOG_LEVEL || 'info',
};

const PAGES = {
  privacy: ['Privacy policy', 'Stand-in privacy policy page served by the local test backend.'],
  terms: ['Terms of use', 'Stand-in terms page served by the local test backend.'],
  about: ['About', 'Stand-in about page served by the local test backend.'],
};
// 1x1 PNG used for every shop icon, background and menu image of the sample data.
const PNG = Buffer.from(
  'iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==',
  'base64');

function geoJson(point) {
  return point ? { latitude: point.latitude, longitude: point.longitude } : null;
}

function driverApi(Parse) {
  const router = express.Router();
  router.use(express.json());
  router.use((req, res, next) => {
    const appId = req.get('X-Parse-Application-Id');
    if (appId && appId !== APP_ID) return res.status(403).json({ error: 'unauthorized' });
    next();
  });
  const opts = { useMasterKey: true };
  const wrap = fn => (req, res) => fn(req, res).catch(err => {
    res.status(err.code === Parse.Error.OBJECT_NOT_FOUND ? 404 : 400).json({ code: err.code, error: err.message });
  });

  router.post('/getTripsByCity', wrap(async (req, res) => {
    const city = String((req.body || {}).to_city || '').trim();
    const query = new Parse.Query('DriverTrip');
    query.matches('to_city', '^' + city.replace(/[.*+?^${}()|[\]\\]/g, '\\$&') + '$', 'i');
    query.greaterThanOrEqualTo('schedule_date', new Date(Date.now() - 3600 * 1000));
    query.include('driver');
    query.ascending('schedule_date');
    const trips = await query.find(opts);
    const schedulers = trips.filter(t => t.get('driver')).map(t => {
      const d = t.get('driver');
      return {
        objectId: t.id,
        driver: {
          objectId: d.id, nickname: d.get('nickname') || '', username: d.get('username'),
          cartype: d.get('cartype') || '', carcolor: d.get('carcolor') || '', carplates: d.get('carplates') || '',
        },
        wallet: String(t.get('wallet') != null ? t.get('wallet') : (d.get('balance') || 0)),
        city1: t.get('from_city'),
        city2: t.get('to_city'),
        leaving_time1: t.get('leaving_time'),
        schedule_date2: { __type: 'Date', iso: t.get('schedule_date').toISOString() },
      };
    });
    res.json({ schedulers });
  }));

  router.post('/shopBranches', wrap(async (req, res) => {
    const market = await new Parse.Query('Market').get(String((req.body || {}).shopId || ''), opts);
    const query = new Parse.Query('Branch');
    query.equalTo('market', market);
    query.ascending('name');
    const branches = await query.find(opts);
    res.json(branches.map(b => ({ objectId: b.id, name: b.get('name'), location: geoJson(b.get('location')) })));
  }));

  router.post('/getShopLocation', wrap(async (req, res) => {
    const market = await new Parse.Query('Market').get(String((req.body || {}).shopId || ''), opts);
    res.json(geoJson(market.get('locationmap')) || {});
  }));
  return router;
}

async function main() {
  const app = express();
  const server = new ParseServer(config);
  await server.start();
  app.use('/parse', server.app);
  app.use('/driver-api', driverApi(global.Parse));
  app.get('/pages/img.png', (req, res) => res.type('png').send(PNG));
  app.get('/pages/:name.html', (req, res) => {
    const page = PAGES[req.params.name];
    if (!page) return res.sendStatus(404);
    res.type('html').send(`<!doctype html><html><head><meta charset="utf-8"><title>${page[0]}</title></head>` +
      `<body><h1>${page[0]}</h1><p>${page[1]}</p></body></html>`);
  });

  const httpServer = http.createServer(app);
  httpServer.listen(PORT, HOST, () => console.log(`parse-server stand-in on ${SERVER_URL}`));
  await ParseServer.createLiveQueryServer(httpServer, {}, config);
}

main().catch(err => {
  console.error(err);
  process.exit(1);
});
