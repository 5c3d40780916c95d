CREATE TABLE sentence (_id INTEGER PRIMARY KEY, lang1 TEXT, lang2 TEXT, lang3 TEXT, lang4 TEXT, lang5 TEXT, lang6 TEXT, lang7 TEXT, lang8 TEXT);
INSERT INTO sentence VALUES (1, '안녕하세요.', 'Hello.', 'こんにちは。', '你好。', 'Bonjour.', 'Hallo.', 'Hola.', 'สวัสดี');
INSERT INTO sentence VALUES (2, '감사합니다.', 'Thank you.', 'ありがとうございます。', '谢谢。', 'Merci.', 'Danke.', 'Gracias.', 'ขอบคุณ');
INSERT INTO sentence VALUES (3, '역은 어디에 있어요?', 'Where is the station?', '駅はどこですか。', '车站在哪里？', 'Où est la gare ?', 'Wo ist der Bahnhof?', '¿Dónde está la estación?', 'สถานีอยู่ที่ไหน');
INSERT INTO sentence VALUES (4, '이거 얼마예요?', 'How much is this?', 'これはいくらですか。', '这个多少钱？', 'Combien ça coûte ?', 'Wie viel kostet das?', '¿Cuánto cuesta esto?', 'อันนี้ราคาเท่าไหร่');
INSERT INTO sentence VALUES (5, '만나서 반갑습니다.', 'Nice to meet you.', 'はじめまして。', '很高兴认识你。', 'Enchanté.', 'Freut mich.', 'Mucho gusto.', 'ยินดีที่ได้รู้จัก');
